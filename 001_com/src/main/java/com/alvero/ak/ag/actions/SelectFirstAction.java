/*
 * Command that replaces the selection with row 0 and returns an already finished future.
 */
package com.alvero.ak.ag.actions;

import com.alvero.tree.model.EntryList;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.util2.MathUtils;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public final class SelectFirstAction<T> implements Command<T> {

  @Override
  public @NotNull CompletableFuture<?> execute(final @NotNull FilteredTreeModel<T> model) {
    // The row count is not checked here; KeyBoundAction rejects empty models before executing.
    model.setState(EntryList.empty().with(model.getRow(0)));
    return MathUtils.completedFuture();
  }

}
