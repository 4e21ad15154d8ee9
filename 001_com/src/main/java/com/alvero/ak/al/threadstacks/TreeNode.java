/*
 * Base type for ThreadTree rows. Subclasses must render themselves, and the defaults give rank 0,
 * ties in every comparison, no children and an empty visit hook.
 */
package com.alvero.ak.al.threadstacks;

import com.alvero.ui.Row;

import org.jetbrains.annotations.NotNull;

public abstract class TreeNode implements Comparable {
  /**
   * One shared zero-length array, used for empty children and the tree's initial roots.
   */
  static final TreeNode[] EMPTY_NODES = new TreeNode[0];

  public abstract void render(@NotNull Row row);

  public int compareWith(@NotNull TreeNode other) {
    return 0;
  }

  public int sortRank() {
    return 0;
  }

  @NotNull
  public TreeNode[] children(@NotNull ThreadTree tree) {
    return EMPTY_NODES;
  }

  public void onVisit() {}

  @Override
  public int compareTo(@NotNull Object o) {
    return compareWith((TreeNode) o);
  }
}
