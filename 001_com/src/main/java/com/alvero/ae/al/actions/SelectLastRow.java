/*
 * Selects the row at getRowCount() - 1 and returns a completed future. With 5 rows this selects
 * index 4; an empty model is turned away by the caller first.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class SelectLastRow<T> implements RowCommand<T> {
    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull AsyncTreeTable<T> model) {
        model.setSelection(Selection.builder().selectRow(model.rowAt(model.getRowCount() - 1)));
        return Utils.completedFuture();
    }
}
