/*
 * Paints a filled 10-pixel circle in the primary color of a ColorPair. When a secondary color is
 * present, the circle is split horizontally: the top 5 pixels use the secondary color and the
 * bottom 5 use the primary color. Construction fails through Checks.fail() when the primary color
 * is null.
 */
package com.alvero.columns;

import com.alvero.laf.metal.GraphicsContext;
import com.alvero.util2.Checks;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ColorDotIcon implements Icon {
  private static final int DIAMETER = 10;
  @NotNull
  private final ColorPair colors;

  public ColorDotIcon(@NotNull ColorPair colors) {
    if (colors.primaryColor == null)
      Checks.fail();
    this.colors = colors;
  }

  @Override
  public void paintIcon(Component component, Graphics graphics, int x, int y) {
    GraphicsContext ctx = new GraphicsContext(graphics);
    try {
      ctx.enableAntialiasing();
      if (colors.secondaryColor != null) {
        // Upper half in the secondary color, lower half in the primary one
        Shape clip = ctx.getClip();
        try {
          ctx.setColor(colors.secondaryColor);
          ctx.clipRect(x, y, DIAMETER, 5);
          ctx.fillOval(x, y, getIconWidth(), getIconHeight());
          ctx.setColor(colors.primaryColor);
          ctx.setClip(clip);
          ctx.clipRect(x, y + 5, DIAMETER, 5);
          ctx.fillOval(x, y, getIconWidth(), getIconHeight());
        } finally {
          ctx.setClip(clip);
        }
      } else {
        ctx.setColor(colors.primaryColor);
        ctx.fillOval(x, y, getIconWidth(), getIconHeight());
      }
    } finally {
      ctx.restore();
    }
  }

  @Override
  public int getIconWidth() {
    return DIAMETER;
  }

  @Override
  public int getIconHeight() {
    return DIAMETER;
  }
}
