package com.alvero.ui.context;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.welcome.SessionPanel;
import com.alvero.snapshot.Database;

/** The window of the context: a live session, or an opened snapshot (see {@link com.alvero.ae.context.ContextQueries}). */
public class Sessions extends com.alvero.ae.context.ContextQueries {
	public static @Nullable SessionPanel current(@NotNull ActionContext ctx) { return findActiveWindow(ctx); }

	/**
	 * Uses the inactive window, unlike current. Returns null when there is no such window.
	 */
	public static @Nullable Database currentSnapshot(@NotNull ActionContext ctx) {
		SessionPanel window = findInactiveWindow(ctx);
		return window != null ? window.getInfo() : null;
	}
}
