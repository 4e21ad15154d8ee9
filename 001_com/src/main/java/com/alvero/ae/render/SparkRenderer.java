/*
 * Builds the Swing component for a cursor's state; implementations may also provide a legend
 * model, which is null by default.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.GridCellMapper;

import javax.swing.JComponent;

public interface SparkRenderer<ElementType> {
  @NotNull
  public JComponent render(@NotNull SparkCursor<? extends ElementType> cursor);

  @Nullable2
  default GridCellMapper<ElementView<?>, ElementType> getLegendModel() {
    return null;
  }
}
