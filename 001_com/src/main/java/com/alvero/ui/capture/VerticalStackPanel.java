/*
 * Lays out its children by hand, because the null layout leaves positioning to doLayout: each
 * visible child gets the full width minus 5-pixel side margins and its preferred height, stacked
 * from a 10-pixel top margin with 20 pixels between children.
 */
package com.alvero.ui.capture;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;

/**
 * Panel which stretches the given single child panel horizontally and lays it out at the top.
 */
public final class VerticalStackPanel extends JPanel {
    @Guarded
    VerticalStackPanel(@NotNull TitledSection child) {
        super(null);
        add(child);
    }

    @Override
    public boolean isValidateRoot() {
        // Returning true makes revalidate calls from inside stop at this panel instead of climbing
        // to its parents.
        return true;
    }

    @Override
    public void doLayout() {
        int top = TOP_MARGIN;
        int contentWidth = getWidth() - LEFT_MARGIN - RIGHT_MARGIN;
        int n = getComponentCount();
        for (int i = 0; i < n; i++) {
            Component c = getComponent(i);
            if (!c.isVisible()) {
                // Hidden children get empty bounds and take no vertical space.
                c.setBounds(0, 0, 0, 0);
            } else {
                Dimension pref = c.getPreferredSize();
                c.setBounds(LEFT_MARGIN, top, contentWidth, pref.height);
                top += pref.height + GAP;
            }
        }
    }

    @Override
    public Dimension getMinimumSize() {
        // Minimum equals preferred, so containers that honour minimum size will not squeeze the
        // stack.
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        int maxWidth = 0;
        int totalHeight = 0;

        // Every child is counted here, hidden ones too, each adding its height plus GAP; one
        // 200x100 child gives 200+5+5 by 100+20+10, that is 210x130.
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Component c = getComponent(i);
            Dimension pref = c.getPreferredSize();
            maxWidth = Math.max(maxWidth, pref.width);
            totalHeight += pref.height + GAP;
        }

        return new Dimension(maxWidth + LEFT_MARGIN + RIGHT_MARGIN, totalHeight + TOP_MARGIN);
    }

    private static final int TOP_MARGIN = 10;
    private static final int LEFT_MARGIN = 5;
    private static final int RIGHT_MARGIN = 5;
    private static final int GAP = 20;
}
