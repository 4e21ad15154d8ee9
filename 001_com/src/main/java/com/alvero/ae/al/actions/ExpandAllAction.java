/*
 * An application action bound to Control+[ whose perform step calls sortAllRows on the grid it was
 * built with; the caller supplies the icon and grid, while the name, description and accelerator
 * are fixed here.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.grid.ColumnGrid;

import javax.swing.Icon;

public final class ExpandAllAction extends AppAction {
    @NotNull
    private final ColumnGrid<?> tree;

    public ExpandAllAction(@NotNull Icon icon, @NotNull ColumnGrid<?> tree) {
        this.tree = tree;
        setName("Expand all");
        setDescription("Expands all nodes");
        setSmallIcon(icon);
        setAcceleratorFromText("control OPEN_BRACKET");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        tree.sortAllRows();
    }
}
