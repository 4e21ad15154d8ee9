/*
 * Check-box cell editor that exposes its selection state as the key and hands back one reused
 * panel for every value.
 */
package com.alvero.ak.table;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class BooleanEditor<T> extends AbstractCheckBoxPanel implements CellComponentFactory<T> {

   protected abstract void applyValue(@NotNull T t);

   @Override
   @NotNull public final JComponent createComponent(@NotNull T t) {
      // Resetting before applyValue and relaying out afterwards keeps the indent in step with the
      // new content.
      input.reset();
      applyValue(t);
      layoutComponents();

      return panel;
   }

   @NotNull public final Boolean getSelected() {
      return checkBox.isSelected();
   }

   @Override
   @NotNull public Object getKey() {
      return getSelected();
   }
}
