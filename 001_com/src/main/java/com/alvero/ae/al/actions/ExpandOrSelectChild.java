/*
 * A row command that first asks the model to evaluate its filter for the selected row. It then
 * either moves the selection down one row, or expands the row and runs itself again so that the
 * second pass moves down.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.ColumnGrid;
import com.alvero.grid.Node;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class ExpandOrSelectChild<T> implements RowCommand<T> {
    @NotNull
    private final ColumnGrid<T> tree;

    public ExpandOrSelectChild(@NotNull ColumnGrid<T> tree) {
        this.tree = tree;
    }

    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull AsyncTreeTable<T> model) {
        Selection selection = model.getSelection();
        if (selection.isEmpty()) {
            return Utils.completedFuture();
        }

        Node<T> subject = selection.getCurrent();

        return model.evaluateFilter(subject).thenCompose(expanded -> advance(subject, expanded));
    }

    private CompletableFuture<?> advance(@NotNull Node<T> subject, boolean expanded) {
        // Moving down needs a true filter result or a row that is already expanded. The index is
        // capped at the last row, so on index 9 of 10 rows, min(10, 9) keeps the selection at 9.
        if (expanded || subject.isExpanded()) {
            AsyncTreeTable<T> model = tree.getModel();
            int nextIndex = Math.min(subject.getIndex() + 1, model.getRowCount() - 1);
            model.setSelection(Selection.builder().selectRow(model.rowAt(nextIndex)));
            return Utils.completedFuture();
        } else {
            // expand first, then run again to move to the next row
            return tree.expandChain(subject, true).thenCompose(sorted -> execute(tree.getModel()));
        }
    }
}
