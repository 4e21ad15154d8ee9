package com.alvero.ui.context;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.marker.MemPartMarker;

/** {@link com.alvero.ae.context.ContextQueries} under the names that its action calls. */
public class SelectionHelper extends com.alvero.ae.context.ContextQueries {
	/** The objects that the view shows, or null for all of the heap. */
	public static @Nullable MemPartMarker getViewObjects(@NotNull Heap heap, @NotNull ActionContext ctx) { return fromRawValue(heap, ctx); }

	/**
	 * Arguments come in the order (ctx, heap), the reverse of getViewObjects. The result is
	 * declared not null.
	 */
	public static @NotNull MemPartMarker getSelectedObjects(@NotNull ActionContext ctx, @NotNull Heap heap) { return createNodeSet(ctx, heap); }

	public static boolean hasSelection(@NotNull ActionContext ctx) { return hasData(ctx); }
}
