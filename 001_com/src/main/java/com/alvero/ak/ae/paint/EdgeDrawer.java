/*
 * Draws the chart's highlight markers with the configurator theme's dashed hover stroke: either a
 * single vertical line, or a filled box with dashed left and right edges. Both methods change the
 * given context's color and stroke without restoring them, and RangePainter hands in a copy made
 * with create().
 */
package com.alvero.ak.ae.paint;

import com.alvero.laf.metal.Theme;

import java.awt.Graphics2D;

import org.jetbrains.annotations.NotNull;

public final class EdgeDrawer {
    public static void drawVerticalLine(@NotNull Graphics2D context1, int x,
                                        int y, int h) {
        if (null == context1)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        context1.setColor(Theme.curveConfiguratorTheme.hoverColor);
        context1.setStroke(Theme.curveConfiguratorTheme.dashedStroke);
        // The end row is y + h - 1 so the line covers exactly h pixels, e.g. y=10, h=5 draws rows
        // 10 to 14.
        context1.drawLine(x, y, x, y + h - 1);
    }

    public static void drawBox(@NotNull Graphics2D g, int x,
                               int y, int w, int h) {
        if (null == g)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        g.setColor(Theme.curveConfiguratorTheme.hoverPair);
        g.fillRect(x, y, w, h);
        g.setColor(Theme.curveConfiguratorTheme.hoverColor);
        g.setStroke(Theme.curveConfiguratorTheme.dashedStroke);
        // Only the two vertical edges are dashed; the top and bottom get just the fill.
        g.drawLine(x, y, x, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    }
}
