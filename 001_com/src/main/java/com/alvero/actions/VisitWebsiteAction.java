/*
 * Menu action that opens a website. perform delegates to the static openWebsite, which asks
 * ActionManager to open a browser, so other code can trigger it without an action context.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionManager;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public final class VisitWebsiteAction extends AppAction {
    public VisitWebsiteAction() {
        setName("Visit AlveRo Website{V}");
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        openWebsite();
    }

    public static void openWebsite() {
        ActionManager.openBrowser("");
    }
}
