/*
 * A single tree-navigation step that acts on a filtered tree model and returns a future callers
 * can chain on, as KeyBoundAction does to scroll afterwards.
 */
package com.alvero.ak.ag.actions;

import com.alvero.tree.model.FilteredTreeModel;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface Command<T> {

  @NotNull
  CompletableFuture<?> execute(@NotNull FilteredTreeModel<T> model);

}
