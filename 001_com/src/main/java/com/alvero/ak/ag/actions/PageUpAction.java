/*
 * Command that moves the selection up by one page, with the page size taken from
 * TreeUtil.getPageSize for the tree.
 */
package com.alvero.ak.ag.actions;

import com.alvero.tree.model.EntryList;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.NodeTree;
import com.alvero.tree.model.TreeUtil;
import com.alvero.util2.MathUtils;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public final class PageUpAction<T> implements Command<T> {

  @NotNull
  private final NodeTree<T> tree;

  public PageUpAction(final @NotNull NodeTree<T> tree) {
    this.tree = tree;
  }

  @Override
  public @NotNull CompletableFuture<?> execute(final @NotNull FilteredTreeModel<T> model) {
    final int pageSize = TreeUtil.getPageSize(tree);
    final EntryList entryList = model.getState();
    // With no selection it picks row 0. Otherwise it clamps at the top, so index 7 with page size
    // 20 gives max(-13, 0) = 0.
    final int newIndex = entryList.isEmpty() ? 0 : Math.max(entryList.getFirst().getIndex() - pageSize, 0);
    model.setState(EntryList.empty().with(model.getRow(newIndex)));
    return MathUtils.completedFuture();
  }

}
