package com.alvero.ui.context;

import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@link ContextQueries} under the names that its action calls. */
public class ActionQueries extends ContextQueries {
	/**
	 * Returns getObjectCount's result under this name.
	 */
	public static int getObjectId(@NotNull ActionContext ctx) { return getObjectCount(ctx); }

	/**
	 * Nullable: getCurrentSet's result is passed through.
	 */
	public static @Nullable HeapSnapshot getSnapshot(@NotNull ActionContext ctx) { return getCurrentSet(ctx); }
}
