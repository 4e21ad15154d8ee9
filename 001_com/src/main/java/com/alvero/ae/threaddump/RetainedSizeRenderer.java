/*
 * Draws the retained size cell for a row. One hover panel is reset and refilled on each render
 * call. Only thread rows with a positive heap object index get the formatted size text, so every
 * other row gets an empty panel.
 */
package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.grid.ElementCell;
import com.alvero.grid.ElementRenderer;
import com.alvero.ae.statistics.TimeLabels;

import javax.swing.JComponent;

public final class RetainedSizeRenderer implements ElementRenderer<StackFrame> {

  @NotNull private final ClickableHoverPanel view = new ClickableHoverPanel();
  @NotNull private final Heap heap;

  public RetainedSizeRenderer(@NotNull Heap heap) {
    this.heap = heap;
  }

  @Override
  public void onDisarm() {
    this.view.reset();
  }

  @NotNull
  @Override
  public JComponent render(@NotNull ElementCell<StackFrame> cell) {
    this.view.reset();
    StackFrame f = cell.getValue();
    if (f instanceof ThreadItem) {
      renderRetainedSize((ThreadItem) f);
    }
    ClickableHoverPanel view = this.view;
    if (view != null) {
      return view;
    } else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  private void renderRetainedSize(@NotNull ThreadItem thread) {
    int idx = thread.getObjectIndex();
    // An index of zero or below has no heap object, so the cell stays blank and the heap is not
    // queried.
    if (idx <= 0) {
      return;
    }
    long size = this.heap.retainedSize(idx);
    this.view.appendText(TimeLabels.formatSize(size));
  }
}
