/*
 * Draws range markers in the palette's colors: a single vertical line, or a filled rectangle with
 * left and right edges only.
 */
package com.alvero.ae.aj.painters;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;

import java.awt.Graphics2D;

public final class GraphicsHelper {
  public static void drawLine(@NotNull Graphics2D g, int x, int y, int h) {
    g.setColor(ThemeColors.curveConfigPalette.rangeLineColor);
    g.setStroke(ThemeColors.curveConfigPalette.lineStroke);
    // The line covers h rows inclusive, from y to y+h-1.
    g.drawLine(x, y, x, y + h - 1);
  }

  public static void drawRect(@NotNull Graphics2D g, int x, int y, int w, int h) {
    g.setColor(ThemeColors.curveConfigPalette.rangeFillColor);
    g.fillRect(x, y, w, h);

    g.setColor(ThemeColors.curveConfigPalette.rangeLineColor);
    g.setStroke(ThemeColors.curveConfigPalette.lineStroke);

    int y2 = y + h - 1;

    int x1 = x;
    g.drawLine(x1, y, x1, y2);

    // The right edge sits on the last filled column, x+w-1; no horizontal edges are drawn.
    int x2 = x + w - 1;
    g.drawLine(x2, y, x2, y2);
  }

}
