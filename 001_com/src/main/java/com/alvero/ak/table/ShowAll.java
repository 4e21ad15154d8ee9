/*
 * Marks each node it visits visible and continues into its children, following the popup's
 * childrenOf rules; MismatchCollapser runs it to reveal a matched node's subtree.
 */
package com.alvero.ak.table;

import com.alvero.util2.TreeWalker.VisitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ShowAll extends SearchPopup.ModelWalker {
  final ElementTree tree;
  final SearchPopup outer;

  ShowAll(SearchPopup outer, ElementTree model, ElementTree tree) {
    outer.super(model);
    this.outer = outer;
    this.tree = tree;
  }

  @NotNull
  @Override
  protected VisitResult visit(@Nullable Object item) {
    tree.setVisible(item, true);
    return VisitResult.CONTINUE;
  }
}
