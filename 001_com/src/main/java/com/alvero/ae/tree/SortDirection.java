package com.alvero.ae.tree;

/**
 * Besides ASC and DESC, UNSORTED means no ordering.
 */
public enum SortDirection {
	ASC,
	DESC,
	UNSORTED
}
