package com.alvero.ae.tree.marking;

import com.alvero.annotations.NotNull;
import com.alvero.ui.tree.TreeGrid;
import com.alvero.ui.tree.Trees;

public final class NodeView<ElementType> {

  @NotNull
  private final TreeGrid<ElementType> source;

  public NodeView(@NotNull TreeGrid<ElementType> source) {
    this.source = source;
  }

  /**
   * Each call returns a new copy of the wrapped grid, so callers can change it without touching
   * the source.
   */
  @NotNull
  public TreeGrid<ElementType> copy() {
    return Trees.copy(source);
  }
}
