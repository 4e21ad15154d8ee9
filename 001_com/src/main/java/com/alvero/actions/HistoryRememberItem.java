/*
 * Internal F11 menu item that passes the current action context to TempDirs.remember; without a
 * beforeAction override it keeps the enabled state the base class gives it.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.appcontext.TempDirs;

import org.jetbrains.annotations.NotNull;

public class HistoryRememberItem extends MenuAction {
    public HistoryRememberItem() {
        setText("(Internal) History: Remember");
        setAcceleratorText("F11");
    }

    @Override
    public void performAction(@NotNull ActionContext ctx) {
        TempDirs.remember(ctx);
    }
}
