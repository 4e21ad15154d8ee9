/*
 * Paints a solid one-color border whose thickness can differ on each side. It draws through a
 * RestoringGraphics2D, so the color and paint it changes on the caller's Graphics are put back
 * after painting.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A simple border that fills its insets with a specified {@link Color}.
 */
public class ColorBorder implements Border {
    @NotNull
    private final Color color;
    @NotNull
    private final Insets insets;

    // 1px border
    public ColorBorder(@NotNull Color color) {
        // A thickness of one pixel on all four sides.
        this(color, 1, 1, 1, 1);
    }

    public ColorBorder(@NotNull Color color, int top, int left, int bottom, int right) {
        this.color = color;
        // getBorderInsets returns this same instance on every call.
        insets = new Insets(top, left, bottom, right);
    }

    @Override
    public void paintBorder(@NotNull Component c, @NotNull Graphics g, int x, int y, int width, int height) {
        RestoringGraphics2D g2d = new RestoringGraphics2D(g);
        try {
            g2d.setColor(color);
            // Each side is a filled strip as thick as its inset, and a side with zero or negative
            // thickness is skipped. The corner areas are filled twice by overlapping strips.
            if (insets.top > 0) {
                g2d.fillRect(x, y, width, insets.top);
            }
            if (insets.left > 0) {
                g2d.fillRect(x, y, insets.left, height);
            }
            if (insets.bottom > 0) {
                // Example: with y=0, height=20 and bottom=2, the strip starts at y=18 and covers
                // rows 18 and 19.
                g2d.fillRect(x, (y + height - insets.bottom), width, insets.bottom);
            }
            if (insets.right > 0) {
                g2d.fillRect((x + width - insets.right), y, insets.right, height);
            }
        }
        finally {
            // Runs even if a fill throws, so the color and paint saved by setColor are always put
            // back.
            g2d.restoreState();
        }
    }

    @Override
    public Insets getBorderInsets(@Nullable2 Component parent) {
        return insets;
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }
}
