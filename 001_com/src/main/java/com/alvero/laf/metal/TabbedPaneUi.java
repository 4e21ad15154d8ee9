/*
 * Restyles the Metal tabbed pane for tabs placed at the top. The tab strip is filled with the
 * pane's background and closed by a separator line. The selected tab gets a vertical gradient and
 * an outline open at its bottom, and other tabs are divided by short vertical lines. Focus
 * rectangles, selected-tab padding and the left, right and bottom content edges are not painted,
 * and tabs that carry a custom component are sized from it. Most painting methods throw for
 * placements other than top.
 */
package com.alvero.laf.metal;

import com.alvero.util2.UnsupportedOsException;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

public class TabbedPaneUi extends MetalTabbedPaneUI {
    public static ComponentUI createUI(JComponent c) {
        return new TabbedPaneUi();
    }

    @Override
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
    }

    @Override
    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
        // With a tab component the height is its preferred height plus the tab insets, e.g. 18 + 2
        // + 3 = 23; without one the base class measures the title and icon.
        Insets tabInsets = getTabInsets(tabPlacement, tabIndex);
        Component c = tabPane.getTabComponentAt(tabIndex);
        if (c != null) {
            return c.getPreferredSize().height + tabInsets.top + tabInsets.bottom;
        }
        return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
    }

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
        // Width follows the same rule with the left and right insets.
        Insets tabInsets = getTabInsets(tabPlacement, tabIndex);
        Component c = tabPane.getTabComponentAt(tabIndex);
        if (c != null) {
            return c.getPreferredSize().width + tabInsets.left + tabInsets.right;
        }
        return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
    }

    protected void paintTabAreaSeparator(Graphics g, int tabPlacement, int tabIndex) {
        if (tabPlacement == SwingConstants.TOP) {
            GraphicsContext g2 = new GraphicsContext(g);
            try {
                Theme.TabbedPaneTheme theme = Theme.tabbedPaneTheme;
                // y is the last row of the tab area, so the line spans the pane's full width just
                // above the content.
                int y = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight) - 1;
                g.setColor(theme.tabBackground);
                g.drawLine(0, y, tabPane.getWidth() - 1, y);
            }
            finally {
                g2.restore();
            }
        }
        else {
            throw new IllegalArgumentException("tabPlacement isn't supported yet: " + tabPlacement);
        }
    }

    @Override
    protected void paintContentBorderTopEdge(
        Graphics g,
        int tabPlacement,
        int selectedIndex,
        int x,
        int y,
        int w,
        int h
    ) {
        if (tabPlacement == SwingConstants.TOP) {
            GraphicsContext g2 = new GraphicsContext(g);
            try {
                g2.enableAntialiasing();
                Theme.TabbedPaneTheme theme = Theme.tabbedPaneTheme;
                if (selectedIndex != -1) {
                    Rectangle selectedRect = getTabBounds(selectedIndex, calcRect);
                    // The selected tab reaches the content's top edge, so the line skips the tab's
                    // span: with x 0, w 300 and a tab at x 50 of width 80 it draws from 0 to 50
                    // and from 129 to 299.
                    if (selectedRect.y + selectedRect.height >= y) {
                        // selected tab above content
                        g.setColor(theme.tabBackground);
                        g.drawLine(x, y, selectedRect.x, y);
                        g.setColor(theme.tabBackground);
                        g.drawLine(selectedRect.x + selectedRect.width - 1, y, x + w - 1, y);
                    }
                    else {
                        // When the selected tab's bottom lies above y, the line runs unbroken.
                        g.setColor(theme.tabBackground);
                        g.drawLine(x, y, x + w - 1, y);
                    }
                }
                else {
                    // With no selection, index -1, the line also runs across the full width.
                    g.setColor(theme.tabBackground);
                    g.drawLine(x, y, x + w - 1, y);
                }
            }
            finally {
                g2.restore();
            }
        }
        else {
            throw new IllegalArgumentException("tabPlacement isn't supported yet: " + tabPlacement);
        }
    }

    @Override
    protected void paintContentBorderLeftEdge(
        Graphics g,
        int tabPlacement,
        int selectedIndex,
        int x,
        int y,
        int w,
        int h
    ) {
        // no-op
    }

    @Override
    protected void paintContentBorderBottomEdge(
        Graphics g,
        int tabPlacement,
        int selectedIndex,
        int x,
        int y,
        int w,
        int h
    ) {
        // no-op
    }

    @Override
    protected void paintContentBorderRightEdge(
        Graphics g,
        int tabPlacement,
        int selectedIndex,
        int x,
        int y,
        int w,
        int h
    ) {
        // no-op
    }

    @Override
    protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
        // The background is filled before super.paintTabArea paints the tabs, and the separator is
        // drawn afterwards so it lies over them.
        g.setColor(tabPane.getBackground());
        if (SwingConstants.TOP == tabPlacement) {
            int tabHeight = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
            Insets insets = getContentBorderInsets(tabPlacement);
            // For top tabs the fill also covers the content border's top inset beneath the tab
            // area.
            g.fillRect(0, 0, tabPane.getWidth(), tabHeight + insets.top);
        } else if (SwingConstants.LEFT == tabPlacement) {
            int tabWidth = calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
            g.fillRect(0, 0, tabWidth, tabPane.getHeight());
        } else if (SwingConstants.BOTTOM == tabPlacement) {
            int tabHeight = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
            // For bottom tabs the fill starts tabHeight above the pane's bottom edge.
            g.fillRect(0, tabPane.getHeight() - tabHeight, tabPane.getWidth(), tabPane.getHeight());
        } else {
            throw new IllegalArgumentException("tabPlacement isn't supported yet: " + tabPlacement);
        }
        super.paintTabArea(g, tabPlacement, selectedIndex);
        // paintTabAreaSeparator accepts only TOP, so left and bottom placements get their fill
        // above and then throw here.
        paintTabAreaSeparator(g, tabPlacement, selectedIndex);
    }

    @Override
    protected void paintTabBackground(
        Graphics g,
        int tabPlacement,
        int tabIndex,
        int xIn,
        int yIn,
        int wIn,
        int hIn,
        boolean isSelected
    ) {
        if (tabPlacement != SwingConstants.TOP) {
            throw new UnsupportedOsException(tabPlacement);
        }
        Graphics2D g2 = (Graphics2D)g;
        if (isSelected) {
            // The selected tab shades from tabShade's primary color at its top to the secondary
            // color at yIn + hIn.
            ColorPair pair = Theme.tabbedPaneTheme.tabShade;
            g2.setPaint(
                new GradientPaint(
                    xIn,
                    yIn,
                    pair.primaryColor,
                    xIn,
                    yIn + hIn,
                    pair.secondaryColor
                )
            );
            g2.fillRect(xIn, yIn, wIn, hIn);
        }
        else {
            g2.setColor(tabPane.getBackground());
            // Unselected tabs are filled one pixel short on the right and bottom, leaving their
            // last column and row unfilled.
            g2.fillRect(xIn, yIn, wIn - 1, hIn - 1);
        }
    }

    @Override
    protected void paintTabBorder(
        Graphics g,
        int tabPlacement,
        int tabIndex,
        int x,
        int y,
        int w,
        int h,
        boolean isSelected
    ) {
        if (SwingConstants.TOP != tabPlacement) {
            throw new UnsupportedOsException(tabPlacement);
        }
        Theme.TabbedPaneTheme theme = Theme.tabbedPaneTheme;
        if (isSelected) {
            // The selected tab's outline has top, left and right sides but no bottom; the top line
            // is inset one pixel at each end, so the corners are cut.
            g.setColor(theme.tabBackground);
            g.drawLine(x + 1, y, x + w - 2, y);
            g.drawLine(x, y + 1, x, y + h - 1);
            g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
        }
        else if (tabIndex + 1 == tabPane.getSelectedIndex()) {
            // no-op
        }
        else {
            // The tab just left of the selected one draws nothing, since the selected tab's
            // outline borders it; other tabs draw a divider on their right edge from y + 3 to y +
            // h - 3, e.g. rows 3 to 17 for h 20.
            g.setColor(theme.tabPair);
            g.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 3);
        }
    }

    @Override
    protected void paintFocusIndicator(
        Graphics g,
        int tabPlacement,
        Rectangle[] rects,
        int tabIndex,
        Rectangle iconRect,
        Rectangle textRect,
        boolean isSelected
    ) {
        // no-op
    }

    @Override
    protected LayoutManager createLayoutManager() {
        // The returned layout differs from the base one only in skipping padSelectedTab.
        return new TabContentLayout();
    }

    public class TabContentLayout extends BasicTabbedPaneUI.TabbedPaneLayout {
        public TabContentLayout() {}

        /**
         * Left empty so the selected tab keeps the bounds the layout computed instead of being
         * enlarged by the base layout's padding.
         */
        @Override
        protected void padSelectedTab(int tabPlacement, int selectedIndex) {
            // no-op
        }
    }
}
