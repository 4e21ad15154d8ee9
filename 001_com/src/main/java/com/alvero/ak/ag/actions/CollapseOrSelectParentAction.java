/*
 * Command that works on the first selected node. If that node is expanded, it collapses it and
 * returns the tree's future. Otherwise it moves the selection to the node's parent and returns an
 * already finished future.
 */
package com.alvero.ak.ag.actions;

import com.alvero.tree.model.EntryList;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.NodeTree;
import com.alvero.tree.model.TreeNode;
import com.alvero.util2.MathUtils;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public final class CollapseOrSelectParentAction<T> implements Command<T> {

  @NotNull
  private final NodeTree<T> tree;

  public CollapseOrSelectParentAction(final @NotNull NodeTree<T> tree) {
    this.tree = tree;
  }

  @Override
  public @NotNull CompletableFuture<?> execute(final @NotNull FilteredTreeModel<T> model) {
    final EntryList entryList = model.getState();
    // With no selection there is nothing to collapse or move to, so it returns at once.
    if (entryList.isEmpty()) {
      return MathUtils.completedFuture();
    }

    // Only the first entry of a multi-entry selection is considered.
    final TreeNode<T> selected = entryList.getFirst();
    if (selected.isExpanded()) {
      return tree.setExpanded(selected, false);
    }

    final TreeNode<T> parent = selected.getParent();
    // A node whose parent is null leaves the selection unchanged.
    if (parent != null) {
      model.setState(EntryList.empty().with(parent));
    }

    return MathUtils.completedFuture();
  }

}
