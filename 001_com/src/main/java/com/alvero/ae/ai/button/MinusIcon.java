/*
 * Paints a 9-by-9 collapse glyph: the interior is filled with the component's background, the
 * outline is drawn in treeBackground and a horizontal bar in treeSelection.
 */
package com.alvero.ae.ai.button;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

import com.alvero.annotations.NotNull;

// Must implement UIResource for the UI to reset the value when switching
// Looks and Feels
public final class MinusIcon implements Icon, UIResource {
    @Override
    public void paintIcon(@NotNull Component c, @NotNull Graphics g, int x, int y) {
        g.setColor(c.getBackground());
        g.fillRect(x + 1, y + 1, 7, 7);
        ThemeColors.TreePalette p = ThemeColors.treePalette;
        g.setColor(p.treeBackground);
        // drawRect with a size of 8 covers 9 pixels, matching the icon size, so the 7-by-7 fill
        // sits just inside it.
        g.drawRect(x, y, 8, 8);
        g.setColor(p.treeSelection);
        g.drawLine(x + 2, y + 4, x + 6, y + 4);
    }

    @Override
    public int getIconWidth() {
        return 9;
    }

    @Override
    public int getIconHeight() {
        return 9;
    }
}
