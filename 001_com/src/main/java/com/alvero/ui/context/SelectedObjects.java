package com.alvero.ui.context;

import com.alvero.annotations.NotNull;

/** {@link com.alvero.ae.context.ContextQueries} under the name that the quick info panel calls. */
public class SelectedObjects extends com.alvero.ae.context.ContextQueries {
	/** The index of the one selected object, 0 when none. */
	public static int getSingle(@NotNull ActionContext ctx) { return findObjectId(ctx); }
}
