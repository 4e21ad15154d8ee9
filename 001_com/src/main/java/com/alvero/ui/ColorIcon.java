/*
 * A Swing icon that paints a filled rectangle in one color, sized by a width and height that are
 * checked as non-negative when the icon is built.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class ColorIcon implements Icon {
  private final int width;
  private final int height;
  private final Color color;

  public ColorIcon(@NotNull Color color, int width, int height) {
    this.color = color;
    this.width = Preconditions2.requireNonNegative(width);
    this.height = Preconditions2.requireNonNegative(height);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(color);
    // Fills exactly the size that Swing reads from the getters, with the top-left corner at x, y.
    g.fillRect(x, y, getIconWidth(), getIconHeight());
  }

  @Override
  public int getIconWidth() {
    return width;
  }

  @Override
  public int getIconHeight() {
    return height;
  }
}
