package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.ui.grid.RowModel;
import com.alvero.ui.grid.Selection;

import java.util.concurrent.CompletableFuture;

public final class SelectFirstRow<T> implements RowCommand<T> {
    @Override
    @NotNull
    public CompletableFuture<?> execute(@NotNull RowModel<T> model) {
        // Assumes at least one row; RowCommandAction skips empty models before any command runs.
        model.setSelection(Selection.builder().selectRow(model.rowAt(0)));
        return Utils.completedFuture();
    }
}
