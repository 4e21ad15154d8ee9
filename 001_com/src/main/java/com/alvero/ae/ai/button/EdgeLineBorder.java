package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ComponentBooleanMap;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * Paints edge lines on left and right sides of component.
 * Supported components are explicitly marked for painting using either
 * {@link #rightEdgeRule} or {@link #leftEdgeRule} respectively.
 */
public final class EdgeLineBorder implements Border, UIResource {

  @NotNull
  public static final ComponentBooleanMap rightEdgeRule = new ComponentBooleanMap();

  @NotNull
  public static final ComponentBooleanMap leftEdgeRule = new ComponentBooleanMap();

  /**
   * The lines start 3 pixels below y and stop 4 pixels above height - 1, so they never touch the
   * top or bottom. For example, y 0 and height 20 give rows 3 to 15. c must be a JComponent.
   */
  @Override public void paintBorder(@NotNull Component c, @NotNull Graphics g, int x, int y, int width, int height) {
    g.setColor(ThemeColors.textComponentPalette.tableHeaderBorderColor);
    JComponent comp = (JComponent)c;
    if (leftEdgeRule.isSet(comp)) {
      g.drawLine(x, y + 3, x, height - 1 - 4);
    }
    if (rightEdgeRule.isSet(comp)) {
      g.drawLine(x + width - 1, y + 3, x + width - 1, height - 1 - 4);
    }
  }

  @Override public Insets getBorderInsets(@NotNull Component c) {
    // One pixel is reserved on each side even when neither rule is set for the component.
    return new Insets(0, 1, 0, 1);
  }

  @Override public boolean isBorderOpaque() {
    return false;
  }

}
