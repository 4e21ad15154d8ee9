/*
 * Border drawing top, left and bottom edges in the scroll bar border color, open on the right,
 * with insets to match.
 */
package com.alvero.laf.metal;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

public final class ThreeSideBorder implements Border, UIResource {
  /**
   * One pixel on the three drawn sides, none on the right.
   */
  private static final @NotNull Insets insets = new Insets(1, 1, 1, 0);

  @Override
  public void paintBorder(@NotNull Component c, @NotNull Graphics g, int x, int y, int width, int height) {
    // The context is closed when the block exits, even if a draw call throws.
    try (GraphicsContext context = GraphicsContext.wrap(g)) {
      context.setColor(Theme.scrollBarTheme.borderColor);

      context.drawLine(x, y, x + width - 1, y);
      context.drawLine(x, y, x, y + height - 1);
      context.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }
  }

  @Override
  public Insets getBorderInsets(Component c) {
    return insets;
  }

  @Override
  public boolean isBorderOpaque() {
    // Opaque because every inset pixel is painted by the three lines.
    return true;
  }
}
