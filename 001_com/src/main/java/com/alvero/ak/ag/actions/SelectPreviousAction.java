/*
 * Command that moves the selection one row up and returns an already finished future.
 */
package com.alvero.ak.ag.actions;

import com.alvero.tree.model.EntryList;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.util2.MathUtils;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public final class SelectPreviousAction<T> implements Command<T> {

  @Override
  public @NotNull CompletableFuture<?> execute(final @NotNull FilteredTreeModel<T> model) {
    final EntryList entryList = model.getState();
    // With no selection it picks row 0. From row 0 the index stays at max(-1, 0) = 0, so the
    // selection never wraps to the bottom.
    final int newIndex = entryList.isEmpty() ? 0 : Math.max(entryList.getFirst().getIndex() - 1, 0);
    model.setState(EntryList.empty().with(model.getRow(newIndex)));
    return MathUtils.completedFuture();
  }

}
