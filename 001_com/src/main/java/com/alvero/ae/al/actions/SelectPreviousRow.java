/*
 * Moves the selection one row up and returns a completed future.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class SelectPreviousRow<T> implements RowCommand<T> {
    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull AsyncTreeTable<T> model) {
        Selection selection = model.getSelection();
        // With nothing selected it picks row 0. Otherwise the index is floored at 0, so on row 0,
        // max(-1, 0) keeps the selection on the first row.
        int nextIndex = selection.isEmpty() ? 0 : Math.max(selection.getCurrent().getIndex() - 1, 0);
        model.setSelection(Selection.builder().selectRow(model.rowAt(nextIndex)));
        return Utils.completedFuture();
    }
}
