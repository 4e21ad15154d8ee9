/*
 * Internal F12 menu item that calls TempDirs.back(), enabled only while TempDirs.canGoBack()
 * returns true, so this item never asks for a step back when none is available.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.appcontext.TempDirs;

import org.jetbrains.annotations.NotNull;

public class HistoryBackItem extends MenuAction {
    public HistoryBackItem() {
        setText("(Internal) History: Back");
        setAcceleratorText("F12");
    }

    @Override
    public void performAction(@NotNull ActionContext ctx) {
        TempDirs.back();
    }

    @Override
    public void beforeAction(@NotNull ActionContext ctx) {
        setEnabled(TempDirs.canGoBack());
    }
}
