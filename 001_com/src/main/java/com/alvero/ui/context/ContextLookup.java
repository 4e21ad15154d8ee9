package com.alvero.ui.context;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.Database;

/** {@link com.alvero.ae.context.ContextQueries} under the name that its action calls. */
public class ContextLookup extends com.alvero.ae.context.ContextQueries {
	/**
	 * Returns findThread's result, the same as ContextSnapshots.getDatabase.
	 */
	public static @Nullable Database findDatabase(@NotNull ActionContext ctx) { return findThread(ctx); }
}
