package com.alvero.ak.table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Depth-first walk over the visible children reported by the tree.
 */
public abstract class TreeWalker<T> {
  private final @NotNull ElementTree<T> tree;

  public TreeWalker(@NotNull final ElementTree<T> tree) {
    this.tree = tree;
  }

  /**
   * @return true to continue walking on this subtree
   */
  protected abstract boolean accept(@NotNull T element);

  public final void walkAll() {
    walk(null);
  }

  /**
   * Prefix (root-to-leafs) traverse of subtree covered by element.
   * @param element subtree root
   * @return true if visit of whole subtree completed, i.e. analog of 'boolean iterator.hasNext()'
   */
  public final boolean walk(@Nullable T element) {
    // Children are fetched, and so loaded, before accept runs, even when the element is then
    // rejected.
    T[] chn = tree.getChildren(element);

    // The null root is never passed to accept. A false from accept or from any child stops the
    // entire walk, not just this subtree.
    if (element == null || accept(element)) {
      for (T node : chn) {
        if (!walk(node)) return false;
      }
      return true;
    } else {
      return false;
    }
  }
}
