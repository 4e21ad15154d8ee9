/*
 * A row command for the selected row: if that row is expanded, it calls expandChain with false on
 * the grid and returns that future; otherwise it moves the selection to the row's parent. It
 * returns an already completed future when nothing is selected and after reselecting.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.ColumnGrid;
import com.alvero.grid.Node;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class CollapseOrSelectParent<T> implements RowCommand<T> {
    @NotNull
    private final ColumnGrid<T> tree;

    public CollapseOrSelectParent(@NotNull ColumnGrid<T> tree) {
        this.tree = tree;
    }

    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull AsyncTreeTable<T> model) {
        Selection selection = model.getSelection();
        if (selection.isEmpty()) {
            return Utils.completedFuture();
        } else {
            Node<T> subject = selection.getCurrent();
            if (subject.isExpanded()) {
                return tree.expandChain(subject, false);
            } else {
                Node<T> parent = subject.getParent();
                // A row without a parent leaves the selection where it was, and the command still
                // completes normally.
                if (parent != null) {
                    model.setSelection(Selection.builder().selectRow(parent));

                }
                return Utils.completedFuture();
            }
        }
    }

}
