/*
 * Walks visible nodes from the root. At a visible node that has children but no visible child, it
 * runs showAll on that node and skips its subtree, so everything below a match without matching
 * descendants becomes visible. Hidden nodes and leaves end their branch.
 */
package com.alvero.ak.table;

import com.alvero.util2.TreeWalker.VisitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the whole subtree visible below a visible node none of whose children is visible.
 */
class MismatchCollapser extends SearchPopup.ModelWalker {
  final ElementTree tree;
  final SearchPopup.ModelWalker showAll;
  final SearchPopup outer;

  MismatchCollapser(SearchPopup outer, ElementTree model, ElementTree tree, SearchPopup.ModelWalker showAll) {
    outer.super(model);
    this.outer = outer;
    this.tree = tree;
    this.showAll = showAll;
  }

  @NotNull
  @Override
  protected VisitResult visit(@Nullable Object item) {
    if (item == null) {
      return VisitResult.CONTINUE;
    }
    if (!tree.isVisible(item)) {
      return VisitResult.SKIP_CHILDREN;
    }
    Object[] children = outer.childrenOf(tree, item);
    if (children.length == 0) {
      return VisitResult.SKIP_CHILDREN;
    }
    // One visible child is enough to keep descending, since a node lower down may still qualify.
    for (Object child : children) {
      if (tree.isVisible(child)) {
        return VisitResult.CONTINUE;
      }
    }
    showAll.traverse(item);
    return VisitResult.SKIP_CHILDREN;
  }
}
