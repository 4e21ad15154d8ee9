/*
 * A separator look that draws a single 1-pixel line in the split-pane separator color through the
 * middle of the component, vertical or horizontal according to its orientation. One shared
 * instance serves every separator; this works because paint reads all of its state from the
 * component it is given.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class SeparatorUI extends BasicSeparatorUI {
    @NotNull
    private final static SeparatorUI INSTANCE = new SeparatorUI();

    public static ComponentUI createUI(JComponent a) {
        return INSTANCE;
    }

    @Override
    public void paint(@NotNull Graphics g, @NotNull JComponent c) {
        Insets insets = c.getInsets();

        g.setColor(ThemeColors.splitPanePalette.separatorColor);

        // The vertical line starts at the top inset and is as tall as the whole component,
        // ignoring the bottom inset; the horizontal line spans from the left inset to the right
        // inset.
        if (((JSeparator) c).getOrientation() == JSeparator.VERTICAL) {
            // show vertical line in the middle
            g.fillRect(c.getWidth() / 2, insets.top, 1, c.getHeight());
        } else {
            // show horizontal line in the middle
            int y = c.getHeight() / 2;
            g.fillRect(insets.left, y, c.getWidth() - insets.left - insets.right, 1);
        }
    }

    /**
     * A fixed 1 x 1 size, whatever the orientation or insets.
     */
    @Override
    public Dimension getPreferredSize(JComponent c) {
        // line size, no additional padding
        return new Dimension(1, 1);
    }
}
