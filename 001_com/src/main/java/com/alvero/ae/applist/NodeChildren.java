/*
 * A list model for the application tree. It stores the current top-level nodes, keys each node by
 * its path string, and asks each node for its own children. When the filter is not showing
 * everything, the element array gets an extra trailing FilteredApplicationsNode holding the total
 * of the AppNode children's filtered counts.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.AbstractListModel;

import java.util.Arrays;

final class NodeChildren extends AbstractListModel {
  @NotNull
  private final AttachableProcessFilter nodeTree;
  @NotNull
  private final AppsPanel owner;
  @NotNull
  private TreeNode[] children = TreeNode.NO_CHILDREN;

  public NodeChildren(@NotNull AppsPanel owner) {
    super(TreeNode.NO_CHILDREN);
    this.nodeTree = new AttachableProcessFilter(owner.profilerContext.getRegistry());
    this.owner = owner;
  }

  @NotNull
  AttachableProcessFilter getNodeTree() {
    return nodeTree;
  }

  /**
   * Nodes with equal path strings give equal keys.
   */
  public @NotNull Object keyOf(@NotNull TreeNode treeNode) {
    return treeNode.getPath();
  }

  protected synchronized @NotNull TreeNode[] getChildrenArray() {
    // No summary node is added when everything is shown or there are no children.
    if (getNodeTree().isShowAll() || children.length == 0) {
      return children;
    }
    // Appends a node holding the total of the hosts' filtered counts
    int filtered = 0;
    for (TreeNode child : children) {
      // Only AppNode children add to the total; other node kinds are skipped.
      if (!(child instanceof AppNode)) continue;
      AppNode host = (AppNode)child;
      filtered += host.countFiltered();
    }
    // The result is a copy, so the stored array stays unchanged. For example, 3 children with
    // filtered counts 2, 0 and 5 give 4 elements, the last one a summary node with 7.
    TreeNode[] array = Arrays.copyOf(children, children.length + 1);
    array[array.length - 1] = new FilteredApplicationsNode(owner, filtered);
    return array;
  }

  @NotNull
  protected TreeNode[] childrenOf(@NotNull TreeNode parent) {
    return parent.getChildren(this);
  }

  /**
   * Synchronized on the same lock as getChildrenArray, so a read never sees a half-finished swap.
   */
  protected synchronized void setChildren(@NotNull TreeNode[] treeNodeArray) {
    children = treeNodeArray;
  }

  @Override
  public @NotNull Object keyOf(@NotNull Object object) {
    return keyOf((TreeNode)object);
  }

  @Override
  protected @NotNull Object[] childrenOf(@NotNull Object object) {
    return childrenOf((TreeNode)object);
  }

  /**
   * Model elements therefore include the summary node whenever getChildrenArray adds one.
   */
  @Override
  protected @NotNull Object[] newElementArray() {
    return getChildrenArray();
  }
}
