/*
 * Paints a solid border in one color whose four sides each have their own thickness, and reports
 * the same four thicknesses as insets so the layout reserves exactly the strips it paints.
 * Implementing UIResource marks the border as a look-and-feel value, which Swing may replace when
 * the component's UI is updated.
 */
package com.alvero.laf.metal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SidesBorder implements Border, UIResource {

    private final @NotNull Color color;
    private final int top;
    private final int left;
    private final int bottom;
    private final int right;

    public SidesBorder(
        final @NotNull Color color,
        final int top,
        final int left,
        final int bottom,
        final int right
    ) {
        this.color = color;
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public void paintBorder(
        final @Nullable Component c,
        final @NotNull Graphics graphics,
        final int x,
        final int y,
        final int width,
        final int height
    ) {
        GraphicsContext g = new GraphicsContext(graphics);
        try {
            g.setColor(color);
            // A side is filled only when its thickness is positive, so a zero turns that side off;
            // each corner is filled by both of the sides that meet there.
            if (top > 0) {
                g.fillRect(x, y, width, top);
            }
            if (left > 0) {
                g.fillRect(x, y, left, height);
            }
            if (bottom > 0) {
                // Bottom and right strips are measured back from the far edge: with y 0, height 20
                // and bottom 2, the strip covers rows 18 and 19.
                g.fillRect(x, y + height - bottom, width, bottom);
            }
            if (right > 0) {
                g.fillRect(x + width - right, y, right, height);
            }
        }
        finally {
            g.restore();
        }
    }

    @Override
    public Insets getBorderInsets(final @Nullable Component component) {
        return new Insets(top, left, bottom, right);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }
}
