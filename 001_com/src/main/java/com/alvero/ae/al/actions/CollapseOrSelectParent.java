package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.ColumnGrid;
import com.alvero.ui.grid.Row;
import com.alvero.ui.grid.RowModel;
import com.alvero.ui.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class CollapseOrSelectParent<T> implements RowCommand<T> {
    @NotNull
    private final ColumnGrid<T> tree;

    public CollapseOrSelectParent(@NotNull ColumnGrid<T> tree) {
        this.tree = tree;
    }

    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull RowModel<T> model) {
        Selection selection = model.getSelection();
        if (selection.isEmpty()) {
            return Utils.completedFuture();
        } else {
            Row<T> subject = selection.getCurrent();
            // The first press collapses an expanded row; a second press on the collapsed row moves
            // to its parent.
            if (subject.isExpanded()) {
                return tree.expandChain(subject, false);
            } else {
                Row<T> parent = subject.getParent();
                // A top-level row has no parent, so the selection stays where it is.
                if (parent != null) {
                    model.setSelection(Selection.builder().selectRow(parent));

                }
                return Utils.completedFuture();
            }
        }
    }

}
