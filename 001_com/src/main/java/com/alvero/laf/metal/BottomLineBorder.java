/*
 * A Swing border that draws a one-pixel horizontal line in the current theme's palette color along
 * the bottom edge, and reserves exactly that one pixel as its bottom inset.
 */
package com.alvero.laf.metal;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BottomLineBorder implements Border, UIResource {
  @Override
  public void paintBorder(@Nullable Component component, @NotNull Graphics graphics, int x, int y, int width, int height) {
    graphics.setColor(Theme.current.palette);
    // The line sits on the last row inside the area: with y = 0 and height = 20 it runs along row
    // 19, from x to x + width - 1.
    graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
  }

  @Override
  public Insets getBorderInsets(@Nullable Component component) {
    return new Insets(0, 0, 1, 0);
  }

  @Override
  public boolean isBorderOpaque() {
    return true;
  }
}
