/*
 * Composes two icons into one: the overlay is painted after the base, so it lands on top, shifted
 * by dx and dy from the base's origin.
 */
package com.alvero.ae.ai.svgicons;

import com.alvero.annotations.NotNull;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class IconOverlays {
    @NotNull
    public static Icon overlay(@NotNull final Icon base, @NotNull final Icon overlay, final int dx, final int dy) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                base.paintIcon(c, g, x, y);
                overlay.paintIcon(c, g, x + dx, y + dy);
            }

            @Override
            public int getIconWidth() {
                // The reported size is the base's alone, so any part of the overlay pushed past
                // the base bounds by dx or dy is drawn but not reserved by layouts.
                return base.getIconWidth();
            }

            @Override
            public int getIconHeight() {
                return base.getIconHeight();
            }
        };
    }
}
