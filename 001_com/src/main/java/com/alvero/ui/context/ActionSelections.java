package com.alvero.ui.context;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@link ContextQueries} under the names that the heap search actions call. */
public class ActionSelections extends ContextQueries {
	/**
	 * Same lookup as snapshotOf, but may return null.
	 */
	public static @Nullable HeapSnapshot findSelectedObject(@NotNull ActionContext ctx) { return getCurrentSet(ctx); }

	public static @NotNull HeapSnapshot snapshotOf(@NotNull ActionContext ctx) { return requireCurrentSet(ctx); }

	public static int selectedObjectId(@NotNull ActionContext ctx) { return getObjectCount(ctx); }

	public static @Nullable HeapMarker selectionOf(@NotNull HeapSnapshot set, @NotNull ActionContext ctx) { return findCollector(set, ctx); }

	/**
	 * True only when a current set exists and hasObjects holds. The set is looked up again here.
	 */
	public static boolean canSearchFromRoots(@NotNull ActionContext ctx) { return getCurrentSet(ctx) != null && hasObjects(ctx); }
}
