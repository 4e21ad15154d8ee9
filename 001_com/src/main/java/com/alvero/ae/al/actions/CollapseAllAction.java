/*
 * An application action bound to Control+] whose perform step calls resetSorting on the grid it
 * was built with; the caller supplies the icon and grid, while the name, description and
 * accelerator are fixed here.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.grid.ColumnGrid;

import javax.swing.Icon;

public final class CollapseAllAction extends AppAction {
    @NotNull
    private final ColumnGrid<?> tree;

    public CollapseAllAction(@NotNull Icon icon, @NotNull ColumnGrid<?> tree) {
        this.tree = tree;
        setName("Collapse all");
        setDescription("Collapse all nodes");
        setSmallIcon(icon);
        setAcceleratorFromText("control CLOSE_BRACKET");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        tree.resetSorting();
    }
}
