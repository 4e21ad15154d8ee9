/*
 * Whether row filtering covers only existing rows or all rows; mapped to
 * RowFilterOptions.existingOnly.
 */
package com.alvero.ae.tree;

public enum RowScope {
	EXISTING,
	ALL
}
