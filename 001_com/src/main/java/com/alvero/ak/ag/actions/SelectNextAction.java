/*
 * Command that moves the selection one row down and returns an already finished future.
 */
package com.alvero.ak.ag.actions;

import com.alvero.tree.model.EntryList;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.util2.MathUtils;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public final class SelectNextAction<T> implements Command<T> {

  @Override
  public @NotNull CompletableFuture<?> execute(final @NotNull FilteredTreeModel<T> model) {
    final EntryList entryList = model.getState();
    // With no selection it starts at row 0. Otherwise the index is clamped, so the last of 4 rows,
    // at index 3, stays at min(4, 3) = 3.
    final int newIndex = entryList.isEmpty() ? 0 : Math.min(entryList.getFirst().getIndex() + 1, model.getRowCount() - 1);
    model.setState(EntryList.empty().with(model.getRow(newIndex)));
    return MathUtils.completedFuture();
  }

}
