package com.alvero.ae.ai.button;

import com.alvero.annotations.Nullable2;
import com.alvero.annotations.NotNull;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * One-pixel line along the bottom edge, colored with the menu palette's borderColor. It is a
 * UIResource, so a look and feel change may replace it.
 */
public final class MenuBarBorder implements Border, UIResource {
    @Override
    public void paintBorder(@Nullable2 final Component c, @NotNull final Graphics g, final int x, final int y, final int width, final int height) {
        // The colour is read on every paint, so a palette change shows on the next repaint.
        g.setColor(ThemeColors.menuPalette.borderColor);
        // Drawn on the last row, y + height - 1, which matches the single bottom inset.
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    @Override
    public Insets getBorderInsets(@Nullable2 final Component c) {
        // Creates a new Insets object on each call, so callers can change it without affecting the
        // border.
        return new Insets(0, 0, 1, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        // Opaque because the one inset row is always painted.
        return true;
    }
}
