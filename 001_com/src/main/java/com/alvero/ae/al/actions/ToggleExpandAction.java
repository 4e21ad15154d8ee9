/*
 * A row command that evaluates the model's filter for the selected row. Only when that result is
 * false does it flip the row's expansion, by calling expandChain with the opposite of the row's
 * current state.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.ColumnGrid;
import com.alvero.grid.Node;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class ToggleExpandAction<T> implements RowCommand<T> {
    @NotNull
    private final ColumnGrid<T> tree;

    public ToggleExpandAction(@NotNull ColumnGrid<T> tree) {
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

        return model.evaluateFilter(subject).thenCompose(expanded -> toggleExpansion(subject, expanded));
    }

    private CompletableFuture<?> toggleExpansion(@NotNull Node<T> subject, boolean expanded) {
        // A true filter result ends the command with a completed future and leaves the row
        // unchanged; otherwise an expanded row gets false and a collapsed row gets true.
        return expanded ? Utils.completedFuture() : tree.expandChain(subject, !subject.isExpanded());
    }
}
