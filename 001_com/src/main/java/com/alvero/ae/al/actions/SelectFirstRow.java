/*
 * A row command that selects row 0 and returns a completed future; it needs at least one row,
 * which RowCommandAction checks before running it.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class SelectFirstRow<T> implements RowCommand<T> {
    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull AsyncTreeTable<T> model) {
        model.setSelection(Selection.builder().selectRow(model.rowAt(0)));
        return Utils.completedFuture();
    }
}
