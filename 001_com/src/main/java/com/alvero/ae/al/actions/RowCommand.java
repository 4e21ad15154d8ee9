/*
 * One asynchronous step on the tree-table model, whose future completes when the step's work is
 * done.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.grid.AsyncTreeTable;

import java.util.concurrent.CompletableFuture;

@FunctionalInterface
public interface RowCommand<T> {
    @NotNull
    CompletableFuture<?> execute(@NotNull AsyncTreeTable<T> model);
}
