/*
 * Moves the selection one row down and returns a completed future.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class SelectNextRow<T> implements RowCommand<T> {
    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull AsyncTreeTable<T> model) {
        Selection selection = model.getSelection();
        // With no selection it starts at row 0. Otherwise the index is capped at the last row, so
        // on index 4 of 5 rows, min(5, 4) stays at 4.
        int nextIndex = selection.isEmpty() ? 0 : Math.min(selection.getCurrent().getIndex() + 1, model.getRowCount() - 1);
        model.setSelection(Selection.builder().selectRow(model.rowAt(nextIndex)));
        return Utils.completedFuture();
    }
}
