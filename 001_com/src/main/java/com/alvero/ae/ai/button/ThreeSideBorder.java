/*
 * Draws one-pixel lines in the scroll-pane border color and reports insets of 1 on the drawn sides
 * and 0 at the bottom, so content can sit flush against the open edge.
 */
package com.alvero.ae.ai.button;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import com.alvero.annotations.NotNull;

/**
 * Border painting the top, left and right sides
 */
public final class ThreeSideBorder implements Border, UIResource {
    /**
     * One shared Insets instance is returned to every caller, so changing it would alter the
     * border for all components.
     */
    @NotNull
    private static final Insets borderInsets = new Insets(1, 1, 0, 1);

    @Override
    public void paintBorder(@NotNull Component c, @NotNull Graphics g, int x, int y, int width, int height) {
        RestoringGraphics2D g2d = new RestoringGraphics2D(g);
        try {
            g2d.setColor(ThemeColors.scrollPanePalette.scrollPaneBorderColor);
            // The -1 keeps the right and bottom ends inside the given width and height, because
            // drawn lines include both end points.
            g2d.drawLine(x, y, x + width - 1, y);
            g2d.drawLine(x, y, x, y + height - 1);
            g2d.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        } finally {
            g2d.restoreState();
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return borderInsets;
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }
}
