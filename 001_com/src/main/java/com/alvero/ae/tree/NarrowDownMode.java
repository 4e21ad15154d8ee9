/*
 * Choice of whether filtering narrows down the rows; mapped to RowFilterOptions.narrowDown.
 */
package com.alvero.ae.tree;

public enum NarrowDownMode {
	NARROW_DOWN,
	DO_NOT_NARROW_DOWN
}
