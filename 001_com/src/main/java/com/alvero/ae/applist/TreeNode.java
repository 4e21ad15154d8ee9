/*
 * The base type for application tree nodes. Subclasses must supply a path, their children and
 * their row text; the attach, action and key hooks do nothing by default. compareTo delegates to
 * compareName, which returns 0 here, so nodes that don't override it compare equal.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ui.tree.TreeView;

public abstract class TreeNode implements Comparable {
  /**
   * A shared zero-length array returned by leaf nodes; with no elements, sharing it cannot leak
   * changes.
   */
  static final TreeNode[] NO_CHILDREN = new TreeNode[0];

  @NotNull
  abstract TreeNode[] getChildren(@NotNull NodeChildren nodeChildren);

  abstract void populate(@NotNull ActionContext<? extends TreeNode> host, @NotNull StyledTextBuilder text);

  void attach(@Nullable String loader) {
  }

  /**
   * Attaches with a null loader, which does nothing unless a subclass overrides attach.
   */
  public void attachDefault() {
    attach(null);
  }

  void addActions(@NotNull ActionGroup group) {
  }

  int getSortOrder() {
    return 0;
  }

  public int compareName(@NotNull TreeNode other) {
    return 0;
  }

  @NotNull
  abstract String getPath();

  @Override
  public int compareTo(@NotNull Object o) {
    // Casts to TreeNode, so comparing with any other type throws ClassCastException.
    return compareName((TreeNode) o);
  }

  public void addPopupActions(@NotNull TreeView<TreeNode> view) {
  }

  public void addToolbarActions(@NotNull TreeView<TreeNode> view) {
  }

  /** The node's reaction to the Delete key; a connection removes itself. Nothing by default. */
  public void onDelete(@NotNull TreeView<TreeNode> view) {
  }

  public void addKeyActions(@NotNull TreeView<TreeNode> view) {
  }
}
