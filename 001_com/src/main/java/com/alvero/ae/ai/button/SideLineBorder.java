package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * Solid border with its own width for each edge, in one colour.
 */
public final class SideLineBorder implements Border, UIResource {
    @NotNull
    private final Color color;
    private final int topWidth;
    private final int leftWidth;
    private final int bottomWidth;
    private final int rightWidth;

    public SideLineBorder(@NotNull Color color, int topWidth, int leftWidth, int bottomWidth, int rightWidth) {
        this.color = color;
        this.topWidth = topWidth;
        this.leftWidth = leftWidth;
        this.bottomWidth = bottomWidth;
        this.rightWidth = rightWidth;
    }

    @Override
    public void paintBorder(@Nullable Component c, @NotNull Graphics graphics, int x, int y, int width, int height) {
        // The graphics state is restored in finally, so the colour change never leaks to later
        // painting, even if a fill throws.
        final RestoringGraphics2D g = new RestoringGraphics2D(graphics);
        try {
            g.setColor(color);

            // An edge of width zero or less is skipped. Where edges meet, the corner is filled
            // twice with the same colour.
            if (topWidth > 0)
                g.fillRect(x,                       y,                         width, topWidth);

            if (leftWidth > 0)
                g.fillRect(x,                       y,                         leftWidth, height);

            if (bottomWidth > 0)
                g.fillRect(x,               y + height - bottomWidth,  width,     bottomWidth);

            if (rightWidth > 0)
                g.fillRect(x + width - rightWidth,  y,                         rightWidth, height);
        } finally {
            g.restoreState();
        }
    }

    @Override
    public Insets getBorderInsets(@Nullable Component c) {
        // The insets match the painted widths exactly, so content starts right after each painted
        // edge.
        return new Insets(topWidth, leftWidth, bottomWidth, rightWidth);
    }

    @Override
    public boolean isBorderOpaque() {
        // Every inset pixel is filled with the border colour.
        return true;
    }
}
