/*
 * Moves the selection up by one page of the grid, using ScrollFlags.pageSize for the size, and
 * returns a completed future.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.ColumnGrid;
import com.alvero.grid.ScrollFlags;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class SelectPageUpRow<T> implements RowCommand<T> {
    @NotNull
    private final ColumnGrid<T> tree;

    public SelectPageUpRow(@NotNull ColumnGrid<T> tree) {
        this.tree = tree;
    }

    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull AsyncTreeTable<T> model) {
        int pageSize = ScrollFlags.pageSize(tree);
        Selection selection = model.getSelection();
        // An empty selection goes to row 0. Otherwise the index stops at the top, so index 5 with
        // a page size of 8 gives max(-3, 0) = 0.
        int nextIndex = selection.isEmpty() ? 0 : Math.max(selection.getCurrent().getIndex() - pageSize, 0);
        model.setSelection(Selection.builder().selectRow(model.rowAt(nextIndex)));
        return Utils.completedFuture();
    }
}
