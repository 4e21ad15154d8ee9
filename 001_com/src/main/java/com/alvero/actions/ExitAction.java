package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.popup.PopupContainer;
import com.alvero.ae.popup.PopupHost;
import com.alvero.annotations.NotNull;
import com.alvero.support.Platform;

/**
 * Exit through the popup container; Cmd+Q on Mac, Alt+F4 elsewhere.
 */
public final class ExitAction extends AppAction {

    private final @NotNull PopupContainer<?> exitHandler;

    public ExitAction(final @NotNull PopupContainer<?> exitHandler) {
        this.exitHandler = exitHandler;

        setName("Exit...{x}");
        setAcceleratorFromText(Platform.get().isMac() ? "meta Q" : "alt F4");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        // Only reached when prepare found a popup host.
        final PopupHost popupHost = context.get(MenuKeys.POPUP_HOST);
        exitHandler.exit(popupHost);
    }

    @Override public void prepare(final @NotNull ActionContext context) {
        setEnabled(context.has(MenuKeys.POPUP_HOST));
    }
}
