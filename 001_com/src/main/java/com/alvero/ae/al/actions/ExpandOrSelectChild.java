package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.ColumnGrid;
import com.alvero.ui.grid.Row;
import com.alvero.ui.grid.RowModel;
import com.alvero.ui.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class ExpandOrSelectChild<T> implements RowCommand<T> {
    @NotNull
    private final ColumnGrid<T> tree;

    public ExpandOrSelectChild(@NotNull ColumnGrid<T> tree) {
        this.tree = tree;
    }

    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull RowModel<T> model) {
        Selection selection = model.getSelection();
        if (selection.isEmpty()) {
            return Utils.completedFuture();
        }

        Row<T> subject = selection.getCurrent();

        return model.loadChildren(subject).thenCompose(expanded -> advance(subject, expanded));
    }

    private CompletableFuture<?> advance(@NotNull Row<T> subject, boolean expanded) {
        // An expanded row moves the selection to its first visible child, clamped to the last row.
        if (expanded || subject.isExpanded()) {
            RowModel<T> model = tree.getModel();
            int nextIndex = Math.min(subject.getIndex() + 1, model.getRowCount() - 1);
            model.setSelection(Selection.builder().selectRow(model.rowAt(nextIndex)));
            return Utils.completedFuture();
        } else {
            // expand first, then run again to move to the next row
            return tree.expandChain(subject, true).thenCompose(sorted -> execute(tree.getModel()));
        }
    }
}
