/*
 * An Icon that paints nothing and only reports a fixed width and height, so it can reserve space
 * in a label or button where no image is drawn.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class DefaultIcons implements Icon {
    /**
     * A shared 16x16 instance; DEFAULT_ICON is the same object, not a second icon.
     */
    @NotNull
    public static final DefaultIcons DEFAULT = new DefaultIcons(16);
    @NotNull
    public static final DefaultIcons DEFAULT_ICON = DEFAULT;

    private final int width;
    private final int height;

    public DefaultIcons(int size) {
        this(size, size);
    }

    public DefaultIcons(int width, int height) {
        this.width = Preconditions2.requireNonNegative(width);
        this.height = Preconditions2.requireNonNegative(height);
    }

    /**
     * Intentionally empty, so the icon takes up width x height pixels but leaves them untouched.
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) { }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
