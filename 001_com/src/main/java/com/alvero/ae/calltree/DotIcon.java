/*
 * Paints a 10-pixel antialiased dot from a ColorPair: one solid circle when no top colour is set,
 * otherwise a circle split across its middle, with the top colour above and the bottom colour
 * below. The wrapper's graphics state is restored after every paint.
 */
package com.alvero.ae.calltree;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.Icon;

public final class DotIcon implements Icon {
  private static final int SIZE = 10;
  private final @NotNull ColorPair colors;

  public DotIcon(final @NotNull ColorPair colors) {
    // The bottom colour is painted in both branches, so it is required; only the top colour may be
    // null.
    Preconditions2.requireNonNull(colors.bottomColor);
    this.colors = colors;
  }

  @Override
  public void paintIcon(final Component component, final Graphics g, final int x, final int y) {
    final RestoringGraphics2D graphics = new RestoringGraphics2D(g);
    try {
      graphics.enableAntialiasing();

      if (colors.topColor != null) {
        final Shape oldClip = graphics.getClip();
        try {
          graphics.setColor(colors.topColor);
          // Clipping to the upper 5 rows (SIZE / 2) lets the whole oval be filled while only its
          // top half shows; the clip is reset to oldClip before the lower clip because clipRect
          // intersects with the current clip.
          graphics.clipRect(x, y, SIZE, SIZE / 2);
          graphics.fillOval(x, y, getIconWidth(), getIconHeight());

          graphics.setColor(colors.bottomColor);
          graphics.setClip(oldClip);
          graphics.clipRect(x, y + SIZE / 2, SIZE, SIZE / 2);
          graphics.fillOval(x, y, getIconWidth(), getIconHeight());
        } finally {
          graphics.setClip(oldClip);
        }
      } else {
        graphics.setColor(colors.bottomColor);
        graphics.fillOval(x, y, getIconWidth(), getIconHeight());
      }
    } finally {
      graphics.restoreState();
    }
  }

  @Override
  public int getIconWidth() {
    return SIZE;
  }

  @Override
  public int getIconHeight() {
    return SIZE;
  }
}
