/*
 * Check-box column definition that fills its shared panel from a cell state and always aligns
 * left.
 */
package com.alvero.ak.table;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class ValueEditor<T> extends AbstractCheckBoxPanel implements ColumnDefinition<T> {

   protected abstract void applyValue(@NotNull CellState<? extends T> cell);

   @Override
   @NotNull public final JComponent createComponent(@NotNull CellState<? extends T> cell) {
      input.reset();
      // The matcher is set before applyValue and hovered is read back after it, so the highlight
      // reflects the newly applied text.
      input.setMatcher(cell.matcher);
      applyValue(cell);
      cell.hovered = input.isHighlighted();
      layoutComponents();

      return panel;
   }

   @Override
   @NotNull public final ColumnDefinition.HorizontalAlignment getHorizontalAlignment() {
      return ColumnDefinition.HorizontalAlignment.LEFT;
   }
}
