/*
 * Draws the State cell of a thread tree with one shared panel. Each call resets the panel, and
 * only a thread row gets the swatch and label of its JVM state; frame and message rows get an
 * empty panel.
 */
package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.grid.ElementCell;
import com.alvero.grid.ElementRenderer;
import com.alvero.ae.statistics.ThreadState;
import com.alvero.tooltip.TooltipManager;

import javax.swing.JComponent;

public final class ThreadNodeRenderer implements ElementRenderer<StackFrame> {
  private final @NotNull ClickableHoverPanel cellStyle = new ClickableHoverPanel();

  public ThreadNodeRenderer() {
    // Makes the cell's tooltip appear with no delay.
    TooltipManager.getInstance().setInitialDelay(cellStyle, 0);
  }

  @Override
  public void onDisarm() {
    cellStyle.reset();
  }

  @Override
  public @NotNull JComponent render(@NotNull ElementCell<StackFrame> cell) {
    // The panel is reused for every cell, so without this reset a frame row drawn after a thread
    // row would keep that thread's state text.
    cellStyle.reset();
    if (cell.getValue() instanceof ThreadItem threadItem) {
      ThreadState threadState = ThreadState.fromJvmState(threadItem.getState());
      cellStyle.setSwatchStyle(threadState.swatchStyle);
      cellStyle.setText(threadState.label);
    }
    return cellStyle;
  }
}
