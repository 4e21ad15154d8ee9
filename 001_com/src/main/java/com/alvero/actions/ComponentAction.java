/*
 * Refreshes a TreePanel taken from the action context, enabled only while the context component is
 * a TreePanel that reports canRefresh(); the cast in perform relies on that same check.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.tree.TreePanel;
import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

final class ComponentAction extends AppAction {

    ComponentAction(final @NotNull String name) {
        setName(name);
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        ((TreePanel)context.getComponent()).refresh();
    }

    @Override
    public void prepare(final @NotNull ActionContext context) {
        final JComponent component = context.getComponent();
        setEnabled(component instanceof final TreePanel treePanel && treePanel.canRefresh());
    }
}
