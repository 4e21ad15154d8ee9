/*
 * Supplies an icon that has a size but paints nothing, so it holds space where an icon is
 * expected; DEFAULT_ICON is 16 by 16 pixels.
 */
package com.alvero.ui;

import com.alvero.util2.Checks;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BlankIcon implements Icon {

    @NotNull
    public static final BlankIcon DEFAULT_ICON = new BlankIcon(16);

    private final int width;
    private final int height;

    public BlankIcon(int size) {
        this(size, size);
    }

    /**
     * Each negative dimension is passed to Checks.assertionFailed before the fields are assigned;
     * zero is accepted in both.
     */
    public BlankIcon(int width, int height) {
        if (width < 0) {
            Checks.assertionFailed();
        }
        if (height < 0) {
            Checks.assertionFailed();
        }
        this.width = width;
        this.height = height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

}
