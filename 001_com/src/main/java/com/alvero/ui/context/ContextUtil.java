package com.alvero.ui.context;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.Database;

/** {@link com.alvero.ae.context.ContextQueries} under the names that its actions call. */
public class ContextUtil extends com.alvero.ae.context.ContextQueries {
	/**
	 * Returns findThread's result.
	 */
	public static @Nullable Database getDatabase(@NotNull ActionContext ctx) { return findThread(ctx); }

	/**
	 * hasData and findObjectId are passed through under the names these actions call.
	 */
	public static boolean hasSelectedObjects(@NotNull ActionContext ctx) { return hasData(ctx); }

	public static int getSelectedObjectId(@NotNull ActionContext ctx) { return findObjectId(ctx); }
}
