/*
 * A scroll pane border that draws two rounded rectangles, a thin outer line and a 3-pixel inner
 * line, with colors taken from the pane's ScrollPaneUI. For a TitledScrollPane whose label is
 * visible, it draws nothing and its insets are 0. Otherwise the insets are 3 on every side, the
 * top offset of 2 plus the bottom offset of 1.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.ae.scroll.TitledScrollPane;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public class ScrollPaneBorder implements Border, UIResource {
    @NotNull
    private final static BasicStroke borderStroke = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    private static int getTopOffset(@NotNull Component c) {
        return c instanceof TitledScrollPane && ((TitledScrollPane) c).labelVisible ? 0 : 2;
    }

    private static int getBottomOffset(@NotNull Component c) {
        return c instanceof TitledScrollPane && ((TitledScrollPane) c).labelVisible ? 0 : 1;
    }

    @Override
    public void paintBorder(@NotNull Component c, Graphics graphics, int x, int y, int width, int height) {
        if (c instanceof TitledScrollPane && ((TitledScrollPane) c).labelVisible) {
            // no border while the title label is shown
            return;
        }

        RestoringGraphics2D g = new RestoringGraphics2D(graphics);
        try {
            g.enableAntialiasing();

            // Both casts require a JScrollPane that has a ScrollPaneUI installed.
            JScrollPane sp = (JScrollPane) c;
            ScrollPaneUI ui = (ScrollPaneUI) sp.getUI();

            int dt = getTopOffset(sp);

            g.setColor(ui.getOuterBorderColor());
            // For a width of 100 and dt 2, the outer rectangle starts at x+2 and is 95 wide.
            g.drawRoundRect(x + dt,
                    y + dt,
                    width - 2 * dt - 1,
                    height - 2 * dt - 1,
                            arcSize,
                            arcSize);

            // wider inner line in the focus color
            g.setColor(ui.getInnerBorderColor());
            g.setStroke(borderStroke);
            // The inner rectangle starts one pixel further out and is 2 pixels larger; for width
            // 100 it runs from x+1 and is 97 wide, so the 3-pixel stroke covers the outer line.
            g.drawRoundRect(x + dt - 1,
                    y + dt - 1,
                    width - 2 * dt + 1,
                    height - 2 * dt + 1,
                            arcSize, arcSize);
        } finally {
            g.restoreState();
        }
    }

    @Override
    @NotNull
    public Insets getBorderInsets(@NotNull Component c) {
        // The top and bottom offsets are added together and used for all four sides: 2 + 1 = 3, or
        // 0 while the label is shown.
        int bo = getTopOffset(c) + getBottomOffset(c);

        return new Insets(bo, bo, bo, bo);
    }

    public static final int arcSize = 4;

    @Override
    public boolean isBorderOpaque() {
        // Reported as not opaque, because the area outside the rounded shapes is never painted.
        return false;
    }
}
