/*
 * Immutable pair of filter flags built from a RowScope and a NarrowDownMode; the two shared
 * constants both narrow down, differing only in row scope.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;

public final class RowFilterOptions {
	@NotNull
	public static final RowFilterOptions ALL_NARROW = new RowFilterOptions(RowScope.ALL, NarrowDownMode.NARROW_DOWN);

	@NotNull
	public static final RowFilterOptions EXISTING_NARROW = new RowFilterOptions(
		RowScope.EXISTING,
		NarrowDownMode.NARROW_DOWN
	);

	public final boolean existingOnly;
	public final boolean narrowDown;

	public RowFilterOptions(
		@NotNull RowScope rowScope,
		@NotNull NarrowDownMode narrowDownMode
	) {
		// Each enum collapses to a boolean: EXISTING gives existingOnly and NARROW_DOWN gives
		// narrowDown, any other value gives false.
		this.existingOnly = rowScope == RowScope.EXISTING;
		this.narrowDown = narrowDownMode == NarrowDownMode.NARROW_DOWN;
	}
}
