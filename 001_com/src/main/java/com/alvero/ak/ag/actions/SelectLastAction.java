/*
 * Command that replaces the selection with the last row, at index getRowCount() - 1.
 */
package com.alvero.ak.ag.actions;

import com.alvero.tree.model.EntryList;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.util2.MathUtils;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public final class SelectLastAction<T> implements Command<T> {

  @Override
  public @NotNull CompletableFuture<?> execute(final @NotNull FilteredTreeModel<T> model) {
    // With zero rows the index would be -1; KeyBoundAction skips empty models before running any
    // command.
    model.setState(EntryList.empty().with(model.getRow(model.getRowCount() - 1)));
    return MathUtils.completedFuture();
  }

}
