/*
 * Draws a one-pixel-wide vertical line in a settable color inside the component's insets. setColor
 * returns the component, so it can be chained after create(). The preferred and minimum sizes are
 * the insets plus one pixel of width.
 */
package com.alvero.ui;

import com.alvero.ui.theme.colors.Palette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Displays a one-pixel colored strip along the vertical axis.
 */
public class ColorStrip extends JComponent {
    @NotNull
    private Color color = Palette.STRIP_COLOR;

    @NotNull
    public static ColorStrip create() {
        return new ColorStrip();
    }

    @NotNull
    public ColorStrip setColor(@NotNull Color color) {
        this.color = color;
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets insets = getInsets();

        g.setColor(color);
        final int height = getHeight();
        // The line runs from the top inset down to the bottom inset, so it fills whatever height
        // the layout gives the component.
        g.fillRect(insets.left, insets.top, 1, height - insets.top - insets.bottom);
    }

    @Override
    public Dimension getPreferredSize() {
        Insets insets = getInsets();

        int width = insets.left + 1 + insets.right;
        // The strip has no height of its own, so its preferred height is only the top and bottom
        // insets.
        int minHeight = 0;
        return new Dimension(width, insets.top + minHeight + insets.bottom);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
}
