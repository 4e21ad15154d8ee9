/*
 * Enables and runs the ActionGroup behind the context's component. prepare enables the action only
 * when that component is an ActionGroup that reports it can perform. perform casts without
 * checking, so it relies on prepare having disabled the action for any other component.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.tree.ActionGroup;

import javax.swing.JComponent;

final class CollapseAllAction extends AppAction {
    CollapseAllAction(@NotNull String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setName(name);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ((ActionGroup) context.getComponent()).performAction();
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        JComponent component = context.getComponent();
        // A null component fails the instanceof test, so the action is disabled rather than
        // throwing.
        setEnabled(component instanceof ActionGroup && ((ActionGroup) component).canPerformAction());
    }
}
