/*
 * Walks the model from the root and shows each row that matchesRow accepts, together with its
 * hidden ancestors. Subtrees whose node fails passesFilter are not entered.
 */
package com.alvero.ak.table;

import com.alvero.util2.TreeWalker.VisitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Nodes matching the pattern become visible, with their parent nodes.
 */
class MatchExpander extends SearchPopup.ModelWalker {
  final ElementTree tree;
  final SearchPopup outer;

  MatchExpander(SearchPopup outer, ElementTree model, ElementTree tree) {
    outer.super(model);
    this.outer = outer;
    this.tree = tree;
  }

  @NotNull
  @Override
  protected VisitResult visit(@Nullable Object item) {
    if (item == null) {
      return VisitResult.CONTINUE;
    }
    if (!tree.passesFilter(item)) {
      return VisitResult.SKIP_CHILDREN;
    }
    if (outer.matchesRow(item, false)) {
      Object node = item;
      // The climb stops at the first visible node, because after setAllVisible(false) any visible
      // node had its ancestors shown by this same loop.
      while (node != null && !tree.isVisible(node)) {
        tree.setVisible(node, true);
        node = tree.getParent(node);
      }
    }
    return VisitResult.CONTINUE;
  }
}
