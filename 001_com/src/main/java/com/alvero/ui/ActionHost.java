package com.alvero.ui;

/**
 * The window an action opens its dialogs and choosers over: the start path's main frame
 * (ui.MainFrame, whose PopupStack shows them) or the older ui.frame.MainFrame (its ModalManager).
 */
public interface ActionHost {
}
