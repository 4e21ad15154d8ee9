/*
 * Internal menu item that asks the caller-supplied Terminator to exit with ExitCode.RESTART; what
 * the restart actually does depends on how that terminator handles the code.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.injection.ExitCode;
import com.alvero.di.Terminator;

import org.jetbrains.annotations.NotNull;

/**
 * Purpose: internal menu item that requests a restart
 */
public final class RestartItem extends MenuAction {
	@NotNull
	private final Terminator restarter;

    public RestartItem(@NotNull final Terminator restarter) {
        super();
        this.restarter = restarter;
        setText("(Internal) Restart");
    }

	@Override
	public void performAction(@NotNull final ActionContext ctx) {
		restarter.exit(ExitCode.RESTART);
	}
}
