/*
 * Keeps a flat list of root nodes for an observed tree with a single Name column. getRootElements
 * hands out a snapshot array of that list, and getDefaultChildren asks each node for its own
 * children. The column sorts rows by sortRank and then by the nodes' compareWith. It renders each
 * cell by letting the node draw itself, and its validation step calls the node's onVisit hook.
 */
package com.alvero.ak.al.threadstacks;

import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ui.ColumnHtmlRenderer;

import java.util.ArrayList;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class ThreadTree extends ObservedTree {

  @NotNull final ArrayList<TreeNode> nodes = new ArrayList<>();

  public ThreadTree() {
    super(TreeNode.EMPTY_NODES);
    register(new Column<>("Name", new NodeComparator(), new NodeVisitor()));
  }

  @NotNull
  protected TreeNode[] nodeArray() {
    // Copies into a new array on each call, so a later addNode does not change an array already
    // returned.
    return nodes.toArray(new TreeNode[0]);
  }

  @NotNull
  protected TreeNode[] children(@NotNull TreeNode node) {
    return node.children(this);
  }
  /**
   * Appends without a duplicate check; the node appears as a root from the next nodeArray call.
   */
  public void addNode(@NotNull TreeNode node) {
    nodes.add(node);
  }

  @Override
  protected @NotNull Object[] getDefaultChildren(@NotNull Object value) {
    return children((TreeNode) value);
  }

  @Override
  protected @NotNull Object[] getRootElements() {
    return nodeArray();
  }

  private static final class NodeComparator implements Comparator {

    /**
     * The lower rank sorts first whatever the names are; for example, ranks 0 and 1 give -1 before
     * any name is compared. Only equal ranks fall back to the left node's compareWith.
     */
    public int compareNodes(@NotNull TreeNode left, @NotNull TreeNode right) {
      int k1 = left.sortRank();
      int k2 = right.sortRank();
      if (k1 == k2) return left.compareWith(right);
      return Integer.compare(k1, k2);
    }

    @Override
    public int compare(@NotNull Object left, @NotNull Object right) {
      return compareNodes((TreeNode) left, (TreeNode) right);
    }
  }

  private static final class NodeVisitor extends ColumnHtmlRenderer {
    @Override
    protected final void applyConfig(@NotNull CellState cell) {
      TreeNode node = (TreeNode) cell.value;
      // The renderer itself is passed as the Row, so the node's icons and text go straight into
      // this cell.
      node.render(this);
    }

    protected void visitNode(@NotNull DataView<?> dataView, @NotNull TreeNode node) {
      node.onVisit();
    }

    @Override
    protected void validateElement(@NotNull DataView dataView, @NotNull Object element) {
      visitNode(dataView, (TreeNode) element);
    }
  }
}
