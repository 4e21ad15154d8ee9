package com.alvero.ae.tree;

/**
 * Besides ASC and DESC, UNSORTED means no ordering.
 */
public enum SortOrder {
	ASC,
	DESC,
	/**
	 * UNSORTED is neither direction, so code that branches on ASC and DESC must also handle it.
	 */
	UNSORTED
}
