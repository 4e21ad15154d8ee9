/*
 * Always throws a RuntimeException when performed, giving a menu entry that triggers the
 * application's handling of an unexpected error from an action.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;

public final class InternalErrorAction extends AppAction {

    public InternalErrorAction() {
        setName("(Internal) Internal Error");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        throw new RuntimeException("Emulated exception");
    }
}
