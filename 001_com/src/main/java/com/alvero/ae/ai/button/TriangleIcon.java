/*
 * Fixed-size icon that draws a triangle in one color, pointing up, down or right. Its three
 * corners are computed once in the constructor inside a width by height box. Painting shifts the
 * origin to the requested position, fills the polygon without antialiasing and then outlines it
 * with antialiasing.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.UnexpectedValueException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

public class TriangleIcon implements Icon, UIResource {

  private final Color color;

  private final int width;
  private final int height;
  private final int[] xPoints;
  private final int[] yPoints;

  public TriangleIcon(@NotNull Color color, @NotNull Direction direction, int width, int height) {
    this.color = color;

    this.width = width;
    this.height = height;

    if (direction == Direction.TOP) {
      // The apex sits at width / 2 on the top row and the base on the bottom row; width 9 and
      // height 5 give x 0, 4, 8 and y 4, 0, 4.
      xPoints = new int[]{0, width / 2, width - 1};
      yPoints = new int[]{height - 1, 0, height - 1};
    } else if (direction == Direction.BOTTOM) {
      xPoints = new int[]{0, width - 1, width / 2};
      yPoints = new int[]{0, 0, height - 1};
    } else if (direction == Direction.RIGHT) {
      xPoints = new int[]{0, width - 1, 0};
      yPoints = new int[]{0, height / 2, height - 1};
    } else {
      // This branch is reached only for a null direction, since all three constants are handled
      // above.
      throw new UnexpectedValueException(direction);
    }
  }

  public enum Direction {
    TOP,
    BOTTOM,
    RIGHT
  }

  @Override public void paintIcon(@Nullable Component c, @NotNull Graphics g, int x, int y) {
    RestoringGraphics2D g2 = new RestoringGraphics2D(g);
    try {
      g2.setColor(color);
      g2.translate(x, y);

      try {
        // Fill without antialiasing, then outline with it
        g2.disableAntialiasing();
        g2.fillPolygon(xPoints, yPoints, xPoints.length);
        g2.enableAntialiasing();
        g2.drawPolygon(xPoints, yPoints, xPoints.length);
      } finally {
        g2.translate(-x, -y);
      }
    } finally {
      g2.restoreState();
    }
  }

  @Override public int getIconWidth() {
    return width;
  }

  @Override public int getIconHeight() {
    return height;
  }

}
