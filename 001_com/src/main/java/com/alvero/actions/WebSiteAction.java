/*
 * Menu action that opens a web page through WebLauncher. The static openWebsite lets other code
 * open the same page without going through the action.
 */
package com.alvero.actions;

import com.alvero.ui.WebLauncher;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class WebSiteAction extends MenuAction {

	public WebSiteAction() {
		setText("Visit Acmesoft Web Site{V}");
	}

	@Override
	public void performAction(@NotNull ActionContext ctx) {
		openWebsite();
	}

	public static void openWebsite() {
		WebLauncher.openPage("");
	}

}
