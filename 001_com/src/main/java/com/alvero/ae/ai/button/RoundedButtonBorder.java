/*
 * Draws a button's rounded outline in the color supplied by its AnimatedButtonUI, and sizes the
 * border from the button's margin.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public final class RoundedButtonBorder implements Border, UIResource {

    @Override
    public void paintBorder(@NotNull Component c, @NotNull Graphics g, int x, int y, int width, int height) {
        final AbstractButton btn = (AbstractButton) c;
        final RestoringGraphics2D gfx = new RestoringGraphics2D(g);
        try {
            gfx.enableAntialiasing();
            // Works only on buttons whose UI is AnimatedButtonUI; any other component or UI fails
            // the cast.
            AnimatedButtonUI ui = (AnimatedButtonUI) btn.getUI();
            gfx.setColor(ui.getBorderColor());
            final int arc = 4;
            // Width and height shrink by one so the stroke stays inside the component bounds; the
            // arc matches the fill's.
            gfx.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
        } finally {
            gfx.restoreState();
        }
    }

    @Override
    public Insets getBorderInsets(@NotNull Component c) {
        Insets margin = ((AbstractButton) c).getMargin();
        // A null margin gives zero insets on every side.
        return new Insets(margin != null ? margin.top : 0,
                margin != null ? margin.left : 0,
                margin != null ? margin.bottom : 0,
                margin != null ? margin.right : 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

}
