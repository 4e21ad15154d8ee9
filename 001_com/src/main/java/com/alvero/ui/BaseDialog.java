package com.alvero.ui;

import com.alvero.ae.action.AppAction;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.frame.ModalResult;

import javax.swing.JComponent;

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

    /** accept2 under the name the file choosers call. */
    protected final void approve() {
        accept2();
    }

    /** findHandle under the name the file choosers call: shows the dialog, the result is the button pressed. */
    public final ModalResult display(String title) {
        return findHandle(title);
    }

    // The names the .NET launch dialog uses: its OK (primary) button, the field focused first, and show titled.
    public final AppAction getPrimaryAction() { return getOkAction(); }
    protected final void setInitialFocus(@Nullable2 JComponent component) { setFocusComponent(component); }
    public final ModalResult showWithTitle(String title) { return findHandle(title); }
}
