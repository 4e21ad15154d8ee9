/*
 * Draws one-pixel lines on the top, left and bottom edges of a component and leaves the right side
 * open. The color is read from ThemeColors on each paint. As a UIResource, Swing treats the border
 * as set by the look and feel.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public final class ThreeSideLineBorder implements Border, UIResource {
    @NotNull
    private static final Insets insets = new Insets(1, 1, 1, 0);

    @Override
    public void paintBorder(@NotNull Component component, @NotNull Graphics graphics, int x, int y, int width, int height) {
        // close() restores the color when the block exits, because a wrapped Graphics defaults to
        // restore-on-close without dispose.
        try (RestoringGraphics2D g = RestoringGraphics2D.wrap(graphics)) {
            g.setColor(ThemeColors.scrollPanePalette.lineColor);
            // Lines end at width - 1 and height - 1 because the coordinates are inclusive.
            // Example: width 10 draws columns 0 to 9.
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y, x, y + height - 1);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return insets;
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }
}
