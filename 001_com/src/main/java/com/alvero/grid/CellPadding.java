package com.alvero.grid;

/**
 * Horizontal space a column keeps free inside its cell, before (left) and after (right) the
 * content.
 */
public final class CellPadding {
	private final int left;
	private final int right;

	public CellPadding(final int left, final int right) {
		this.left = left;
		this.right = right;
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return right;
	}

	/**
	 * Leading and trailing always equal left and right; no right-to-left swap is applied.
	 */
	public int getLeading() {
		return left;
	}

	public int getTrailing() {
		return right;
	}
}
