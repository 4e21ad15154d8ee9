/*
 * Border that reserves one pixel on each side and, per component, draws a vertical line at the
 * left and/or right edge in the text placeholder color, leaving top and bottom empty.
 */
package com.alvero.laf.metal;

import com.alvero.ui.ComponentBooleanMap;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

public final class SideEdgeBorder implements Border, UIResource {
  /**
   * Static, so every component using this border consults the same two maps; a side is drawn only
   * when its map is set for that component.
   */
  public static final @NotNull ComponentBooleanMap rightEdge = new ComponentBooleanMap();
  public static final @NotNull ComponentBooleanMap leftEdge = new ComponentBooleanMap();

  @Override
  public void paintBorder(@NotNull Component component, @NotNull Graphics g, int x, int y, int width, int height) {
    g.setColor(Theme.textComponentTheme.placeholderColor);

    // The cast requires a JComponent; any other Component throws ClassCastException.
    JComponent jc = (JComponent) component;

    // Lines start 3 pixels below the top and stop 4 above the bottom; with y 0 and height 20 they
    // cover rows 3 through 15.
    int offset = 3;
    // the lower end is measured from the border height alone, not from y
    if (leftEdge.isSet(jc)) {
      g.drawLine(x, y + offset, x, height - 1 - 4);
    }

    if (rightEdge.isSet(jc)) {
      g.drawLine(x + width - 1, y + offset, x + width - 1, height - 1 - 4);
    }
  }
  @Override
  public Insets getBorderInsets(@NotNull Component c) {
    // Both side pixels are reserved even when no line is drawn on them.
    return new Insets(0, 1, 0, 1);
  }

  @Override
  public boolean isBorderOpaque() {
    return false;
  }
}
