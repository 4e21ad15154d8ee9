/*
 * Command that asks the model to test the first selected node, then either moves the selection one
 * row down or expands the node and runs itself again. The second pass sees the node as expanded if
 * setExpanded took effect, and so steps down to the next row.
 */
package com.alvero.ak.ag.actions;

import com.alvero.tree.model.EntryList;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.NodeTree;
import com.alvero.tree.model.TreeNode;
import com.alvero.util2.MathUtils;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public final class ExpandOrSelectNextAction<T> implements Command<T> {

  @NotNull
  private final NodeTree<T> tree;

  public ExpandOrSelectNextAction(final @NotNull NodeTree<T> tree) {
    this.tree = tree;
  }

  @Override
  public @NotNull CompletableFuture<?> execute(final @NotNull FilteredTreeModel<T> model) {
    final EntryList entryList = model.getState();
    if (entryList.isEmpty()) {
      return MathUtils.completedFuture();
    }

    final TreeNode<T> selected = entryList.getFirst();
    // testNode completes asynchronously, so the decision is made in descend once its answer
    // arrives.
    return model.testNode(selected).thenCompose(answer -> descend(selected, answer));
  }

  @NotNull
  private CompletableFuture<?> descend(final @NotNull TreeNode<T> selected, final boolean descend) {
    if (descend || selected.isExpanded()) {
      final FilteredTreeModel<T> model = tree.getState();
      // Clamped to the last row: index 4 of 10 rows gives 5, while index 9 gives min(10, 9) = 9
      // and the selection stays put.
      final int newIndex = Math.min(selected.getIndex() + 1, model.getRowCount() - 1);
      model.setState(EntryList.empty().with(model.getRow(newIndex)));
      return MathUtils.completedFuture();
    }

    // After expanding, execute runs again on the tree's current model rather than on the model
    // that was passed in.
    return tree.setExpanded(selected, true).thenCompose(dummy -> execute(tree.getState()));
  }

}
