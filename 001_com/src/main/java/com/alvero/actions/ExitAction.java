/*
 * Asks the injected MainFrameManager to exit, passing the popup host from the action context.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.popup.PopupHost;
import com.alvero.annotations.NotNull;
import com.alvero.support.Platform;

/**
 * Exit through the main frame manager; Cmd+Q on Mac, Alt+F4 elsewhere.
 */
public final class ExitAction extends AppAction {

    private final @NotNull MainFrameManager<?> exitHandler;

    public ExitAction(final @NotNull MainFrameManager<?> exitHandler) {
        this.exitHandler = exitHandler;

        setName("Exit...{x}");
        // The accelerator is picked once, when the action is built.
        setAcceleratorFromText(Platform.get().isMac() ? "meta Q" : "alt F4");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        final PopupHost popupHost = context.get(MenuKeys.POPUP_HOST);
        exitHandler.requestExit(popupHost);
    }

    @Override public void prepare(final @NotNull ActionContext context) {
        // Enabled only when the context carries the popup host that perform reads.
        setEnabled(context.has(MenuKeys.POPUP_HOST));
    }
}
