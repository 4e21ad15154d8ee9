package com.alvero.ui.context;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.probe.db.CallTreeTimes;
import com.alvero.ui.CostCategory;

/** {@link com.alvero.ae.context.ContextQueries} under the names that the method and object actions call. */
public class ContextHelper extends com.alvero.ae.context.ContextQueries {
	/**
	 * getThread and getDatabase both return findThread's result.
	 */
	public static @Nullable Database getThread(@NotNull ActionContext ctx) { return findThread(ctx); }

	public static @Nullable Database getDatabase(@NotNull ActionContext ctx) { return findThread(ctx); }

	/**
	 * Same lookup as ActionContextUtils.costCategory: requireMode, declared not null.
	 */
	public static @NotNull CostCategory getCostCategory(@NotNull ActionContext ctx) { return requireMode(ctx); }

	/** The snapshot selected in a comparison tab, if any. */
	public static @Nullable Database getFocusedItem(@NotNull ActionContext ctx) { return findSelectedThread(ctx); }

	public static @Nullable CallTreeTimes getRootNode(@NotNull ActionContext ctx) { return findInfo(ctx); }

	/**
	 * Uses findSelectableTree, unlike ActionContextUtils' requireTree and findVisibleTree.
	 */
	public static @Nullable MethodInfo getSelectedMethod(@NotNull ActionContext ctx) { return findSelectableTree(ctx); }

	/**
	 * The index is findObjectId's result.
	 */
	public static int getSelectedIndex(@NotNull ActionContext ctx) { return findObjectId(ctx); }

	public static @Nullable String getSelectedClassName(@NotNull ActionContext ctx) { return findLabel(ctx); }

	public static boolean hasSelectedObjects(@NotNull ActionContext ctx) { return hasData(ctx); }

	public static @Nullable com.alvero.allocation.Heap getHeap(@NotNull ActionContext ctx) { return findHeap(ctx); }
}
