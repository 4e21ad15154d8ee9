/*
 * Radio-style menu item for one HiDpi option. prepare checks the item when that option is the
 * current HiDpi setting, and perform passes the option to the Selector. Both methods are final, so
 * subclasses keep this behaviour.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.laf.HiDpi;
import com.alvero.ui.selection.Selector;

class SelectionRadioAction extends AppAction {
    @NotNull
    private final Selector selector;
    @NotNull
    private final HiDpi option;

    SelectionRadioAction(@NotNull Selector selector, @NotNull HiDpi option) {
        super(AppAction.Style.RADIO);
        this.selector = selector;
        this.option = option;
    }

    @Override
    public final void prepare(@NotNull ActionContext ctx) {
        setChecked(HiDpi.getCurrent() == option);
    }

    @Override
    public final void perform(@NotNull ActionContext ctx) {
        selector.select(option);
    }
}
