/*
 * Gives each thread its own one-element int array, starting at zero.
 */
package com.alvero.probes.youmonitor;

final class JUnitTests$1 extends ThreadLocal<int[]> {
	protected int[] initialValue() {
		return new int[1];
	}
}
