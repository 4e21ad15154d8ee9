/*
 * Icon showing a triangle of fixed color and size pointing up, down or right. Vertex arrays are
 * computed once in the constructor; painting translates to the icon origin, fills without
 * antialiasing, then outlines the same points with antialiasing.
 */
package com.alvero.laf.metal;

import com.alvero.util2.UnsupportedOsException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TriangleIcon implements Icon, UIResource {
  private final @NotNull Color color;
  private final int width;
  private final int height;

  private final int[] xPoints;
  private final int[] yPoints;

  public enum Direction {
    TOP, BOTTOM, RIGHT
  }

  public TriangleIcon(@NotNull Color color, @NotNull Direction direction, int width, int height) {
    this.color = color;
    this.width = width;
    this.height = height;
    if (direction == Direction.TOP) {
      // Apex at the top center; width 9 and height 5 give (0,4), (4,0), (8,4).
      xPoints = new int[]{0, (width / 2), width - 1};
      yPoints = new int[]{height - 1, 0, height - 1};
    } else if (direction == Direction.BOTTOM) {
      xPoints = new int[]{0, width - 1, (width / 2)};
      yPoints = new int[]{0, 0, height - 1};
    } else if (direction == Direction.RIGHT) {
      xPoints = new int[]{0, width - 1, 0};
      // Tip at the right middle; width 5 and height 7 give (0,0), (4,3), (0,6).
      yPoints = new int[]{0, (height / 2), height - 1};
    }
    else {
      // Only a null direction reaches this branch, since all three constants are handled above.
      throw new UnsupportedOsException(direction);
    }
  }

  @Override
  public void paintIcon(@Nullable Component component, @NotNull Graphics lowLevelGraphics, int x, int y) {
    GraphicsContext graphics = new GraphicsContext(lowLevelGraphics);
    try {
      graphics.setColor(color);
      graphics.translate(x, y);
      try {
        graphics.disableAntialiasing();
        // The crisp fill is drawn first and the smooth outline over it, softening the edges.
        graphics.fillPolygon(xPoints, yPoints, xPoints.length);

        graphics.enableAntialiasing();
        graphics.drawPolygon(xPoints, yPoints, xPoints.length);
      }
      finally {
        // Undoes the translation before the context is restored, even if drawing throws.
        graphics.translate(-x, -y);
      }
    }
    finally {
      graphics.restore();
    }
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
