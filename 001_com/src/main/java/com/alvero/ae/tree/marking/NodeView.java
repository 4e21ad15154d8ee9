/*
 * Wraps a fixed AsyncTreeTable and returns copies of it made by ScrollFlags.copy.
 */
package com.alvero.ae.tree.marking;

import com.alvero.annotations.NotNull;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.ScrollFlags;

public final class NodeView<ElementType> {

  @NotNull
  private final AsyncTreeTable<ElementType> source;

  public NodeView(@NotNull AsyncTreeTable<ElementType> source) {
    this.source = source;
  }

  @NotNull
  public AsyncTreeTable<ElementType> copy() {
    return ScrollFlags.copy(source);
  }
}
