/*
 * Icon that reports a fixed width and height but paints nothing, so it reserves space where no
 * image is drawn; DEFAULT is 16 by 16, and each size passes through Checks.checkNonNegative.
 */
package com.alvero.ui;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class EmptyIcon implements Icon {
    public static final @NotNull EmptyIcon DEFAULT = new EmptyIcon(16);

    private final int width;
    private final int height;

    public EmptyIcon(int size) {
        this(size, size);
    }

    public EmptyIcon(int width, int height) {
        this.width = Checks.checkNonNegative(width);
        this.height = Checks.checkNonNegative(height);
    }

    /**
     * Draws nothing; only the reported size matters.
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
