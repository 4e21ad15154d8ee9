/*
 * Command that flips the expanded state of the first selected node after asking the model's
 * testNode about it.
 */
package com.alvero.ak.ag.actions;

import com.alvero.tree.model.EntryList;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.NodeTree;
import com.alvero.tree.model.TreeNode;
import com.alvero.util2.MathUtils;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public final class ToggleNodeAction<T> implements Command<T> {

  @NotNull
  private final NodeTree<T> tree;

  public ToggleNodeAction(final @NotNull NodeTree<T> tree) {
    this.tree = tree;
  }

  @Override
  public @NotNull CompletableFuture<?> execute(final @NotNull FilteredTreeModel<T> model) {
    final EntryList entryList = model.getState();
    // With no selection nothing is tested or toggled.
    if (entryList.isEmpty()) {
      return MathUtils.completedFuture();
    }

    final TreeNode<T> selected = entryList.getFirst();
    // The boolean from testNode is passed on as hasChildren, and the toggle waits for that future
    // to complete.
    return model.testNode(selected).thenCompose(children -> toggleNode(selected, children));
  }

  @NotNull
  private CompletableFuture<?> toggleNode(final @NotNull TreeNode<T> selected, final boolean hasChildren) {
    // A true answer leaves the node untouched and returns a finished future. A false answer calls
    // setExpanded with the inverse of isExpanded and returns the tree's future.
    return (hasChildren) ? MathUtils.completedFuture() : tree.setExpanded(selected, !selected.isExpanded());
  }

}
