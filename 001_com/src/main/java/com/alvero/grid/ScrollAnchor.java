/*
 * Keeps the selected row at the same height in the viewport across a change. captureOffset records
 * how far the first selected row in topRow's state sits below the top of the visible area.
 * restoreOffset then scrolls so the first selected row in bottomRow's state lands at that same
 * distance.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;

import java.awt.Rectangle;

public final class ScrollAnchor {
  @NotNull
  private final ColumnGrid<?> view;
  @NotNull
  private final AsyncTreeTable<?> topRow;
  @NotNull
  private final AsyncTreeTable<?> bottomRow;

  /**
   * Holds -1 until a capture succeeds. A capture that finds the row out of view keeps the previous
   * value.
   */
  private int savedOffset = -1;

  public ScrollAnchor(@NotNull ColumnGrid<?> view, @NotNull AsyncTreeTable<?> topRow,
      @NotNull AsyncTreeTable<?> bottomRow) {
    this.view = view;
    this.topRow = topRow;
    this.bottomRow = bottomRow;
  }

  public void captureOffset() {
    Selection selection = topRow.getState();
    if (view.getSorter() != null && !selection.isEmpty()) {
      Rectangle bounds = view.getVisibleRect();
      Node first = selection.getFirst();
      Rectangle rowBounds = view.rowBounds(first.getIndex());
      if (!rowBounds.intersects(bounds)) return;
      savedOffset = rowBounds.y - bounds.y;
    }
  }

  public void restoreOffset() {
    Selection state = bottomRow.getState();
    ScrollLayer scroller = view.getSorter();
    if (savedOffset >= 0 && scroller != null && !state.isEmpty()) {
      Node selected = state.getFirst();
      Rectangle bounds = view.rowBounds(selected.getIndex());
      scroller.scrollTo(bounds.y - savedOffset);
    }
  }
}
