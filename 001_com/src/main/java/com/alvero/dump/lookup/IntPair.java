/*
 * Immutable pair of ints used as a hash key: equal to any IntPair with the same left and right,
 * hashed through MathUtils.pairHash.
 */
package com.alvero.dump.lookup;

import com.alvero.util2.MathUtils;

class IntPair {
	final int left;
	final int right;

	public IntPair(int left, int right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IntPair)) return false;

		IntPair intPair = (IntPair) o;

		if (right != intPair.right) return false;
		return left == intPair.left;
	}

	@Override
	public int hashCode() {
		return MathUtils.pairHash(left, right);
	}
}
