/*
 * Paints an antialiased X of two diagonals across a square of the given size in the given colour,
 * and reports that size as both width and height.
 */
package com.alvero.ui;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class CrossIcon implements Icon {
  private static final BasicStroke CROSS_STROKE =
      new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

  private final int size;
  private final Color color;

  public CrossIcon(int size, @NotNull Color color) {
    this.size = size;
    this.color = color;
  }

  public void paintIcon(@Nullable Component component, @NotNull Graphics g, int x, int y) {
    if (g == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    RestoringGraphics2D g2 = new RestoringGraphics2D(g);
    try {
      g2.setColor(color);

      g2.enableAntialiasing();
      g2.setStroke(CROSS_STROKE);
      // Endpoints are inclusive. A size of 8 at (0,0) draws (0,0)-(7,7) and (0,7)-(7,0).
      g2.drawLine(x, y, x + size - 1, y + size - 1);
      g2.drawLine(x, y + size - 1, x + size - 1, y);
    } finally {
      // Runs in finally, so the colour, stroke and antialiasing changes are undone even if drawing
      // throws.
      g2.restoreState();
    }
  }

  public int getIconWidth() {
    return size;
  }

  public int getIconHeight() {
    return size;
  }
}
