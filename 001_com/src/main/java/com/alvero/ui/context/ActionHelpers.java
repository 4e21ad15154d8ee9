package com.alvero.ui.context;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.MeasureKind;

/**
 * The context lookups of the actions, under the names that they call: the heap and selection
 * queries are {@link com.alvero.ae.context.ContextQueries}', the snapshot ones {@link ContextQueries}'.
 */
public class ActionHelpers {
	public static @Nullable Heap getHeap(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findHeap(ctx); }

	/**
	 * Returns the same heap as getHeap, through findHeap.
	 */
	public static @Nullable Heap getSnapshot(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findHeap(ctx); }

	public static int getSelectedObjectId(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findObjectId(ctx); }

	/**
	 * Same lookup as SelectionHelper.getViewObjects, with the same argument order.
	 */
	public static @Nullable MemPartMarker getSelectedObjects(@NotNull Heap heap, @NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.fromRawValue(heap, ctx); }

	public static boolean hasObjectSelection(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.hasData(ctx); }

	/**
	 * This and the next two use this package's ContextQueries, not com.alvero.ae.context's.
	 */
	public static @Nullable Database getDatabase(@NotNull ActionContext ctx) { return ContextQueries.findSource(ctx); }

	/**
	 * Returns findValidSnapshot's result, typed as a graph Method.
	 */
	public static @Nullable Method getMethod(@NotNull ActionContext ctx) { return ContextQueries.findValidSnapshot(ctx); }

	public static @NotNull MeasureKind getMeasureKind(@NotNull ActionContext ctx) { return ContextQueries.getArchitecture(ctx); }
}
