/*
 * Paints a thin antialiased rounded outline in the progress-bar border colour, reserves two pixels
 * on every side, and leaves the interior unpainted.
 */
package com.alvero.ae.ai.button;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public final class RoundedBorder implements Border, UIResource {
  private static final Insets DEFAULT_INSETS = new Insets(2, 2, 2, 2);

  @Override
  public void paintBorder(Component c, Graphics g, final int x, final int y, final int width, final int height) {
    // try-with-resources closes the wrapper once the outline is drawn.
    try (RestoringGraphics2D r = RestoringGraphics2D.wrap(g)) {
      r.enableAntialiasing();
      r.setColor(ThemeColors.progressBarPalette.borderColor);
      // Subtracting one from width and height keeps the right and bottom strokes inside the
      // component; 4 is the corner arc size.
      r.drawRoundRect(x, y, width - 1, height - 1, 4, 4);
    }
  }

  @Override
  public Insets getBorderInsets(Component c) {
    return DEFAULT_INSETS;
  }

  @Override
  public boolean isBorderOpaque() {
    return false;
  }
}
