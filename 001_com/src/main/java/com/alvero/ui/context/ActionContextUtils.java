package com.alvero.ui.context;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.MethodInfo;
import com.alvero.ui.CostCategory;

/** {@link com.alvero.ae.context.ContextQueries} under the names that the callee and object actions call. */
public class ActionContextUtils extends com.alvero.ae.context.ContextQueries {
	public static @NotNull CostCategory costCategory(@NotNull ActionContext ctx) { return requireMode(ctx); }

	/**
	 * Differs from selectedMethodOrNull in the lookup used (requireTree against findVisibleTree),
	 * not only in nullness.
	 */
	public static @NotNull MethodInfo selectedMethod(@NotNull ActionContext ctx) { return requireTree(ctx); }

	public static @Nullable MethodInfo selectedMethodOrNull(@NotNull ActionContext ctx) { return findVisibleTree(ctx); }

	public static boolean hasSelection(@NotNull ActionContext ctx) { return hasData(ctx); }

	/**
	 * Returns findObjectId's result.
	 */
	public static int selectedObjectId(@NotNull ActionContext ctx) { return findObjectId(ctx); }
}
