package com.alvero.ui.grid;

import com.alvero.annotations.NotNull;
import com.alvero.tree.model.TreeUtil;

import javax.swing.JComponent;

/** Support for components painted inside a grid's rows. */
public final class GridSupport {
  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private GridSupport() {
  }

  /** Marks the component as passing its mouse events through to the grid (TreeUtil's pass-through mark). */
  public static void install(@NotNull JComponent component) {
    TreeUtil.markPassThrough(component);
  }
}
