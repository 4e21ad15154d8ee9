/*
 * Moves the selection down by one page, using ScrollFlags.pageSize for the grid as the page size,
 * and returns a completed future.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.ColumnGrid;
import com.alvero.grid.ScrollFlags;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class SelectPageDownRow<T> implements RowCommand<T> {
    @NotNull
    private final ColumnGrid<T> tree;

    public SelectPageDownRow(@NotNull ColumnGrid<T> tree) {
        this.tree = tree;
    }

    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull AsyncTreeTable<T> model) {
        int pageSize = ScrollFlags.pageSize(tree);
        Selection selection = model.getSelection();
        // An empty selection jumps to row 0. Otherwise the move is clamped at the last row, so
        // with 20 rows, a page size of 8 and current index 15, min(23, 19) gives 19.
        int nextIndex = selection.isEmpty() ? 0 : Math.min(selection.getCurrent().getIndex() + pageSize, model.getRowCount() - 1);
        model.setSelection(Selection.builder().selectRow(model.rowAt(nextIndex)));
        return Utils.completedFuture();
    }
}
