package com.alvero.ui;

import com.alvero.ae.action.AppAction;

public class BaseDialog
extends PopupContent {
    /**
     * Starts with no buttons. Subclasses call addOkCancelButtons() to get OK and Cancel.
     */
    public BaseDialog() {
        super(ButtonMode.OTHER);
    }

    protected final void addOkCancelButtons() {
        AppAction appAction = this.getOkAction();
        AppAction appAction2 = this.getCancelAction();
        this.setPrimaryActions(appAction, appAction2);
    }
}
