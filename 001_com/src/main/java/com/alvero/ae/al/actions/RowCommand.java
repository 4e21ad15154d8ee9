package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.grid.RowModel;

import java.util.concurrent.CompletableFuture;

@FunctionalInterface
public interface RowCommand<T> {
    @NotNull
    CompletableFuture<?> execute(@NotNull RowModel<T> model);
}
