/*
 * Customizes the Metal tabbed pane look for tabs placed on top. A tab's size comes from its custom
 * tab component when one is set. The tab area gets a flat background with a divider line under it,
 * the selected tab gets a vertical gradient with side borders, and unselected tabs are split by
 * short separators. paintTabArea drives painting: it fills the background, lets the superclass
 * paint every tab through paintTabBackground and paintTabBorder, and then draws the divider.
 * Colors are read from the shared ThemeColors.tabbedPanePalette at paint time, and the base look's
 * content border, focus ring and selected-tab padding are switched off.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;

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

public class ThemedTabbedPaneUI extends MetalTabbedPaneUI {

  public static ComponentUI createUI(JComponent jc) {
    return new ThemedTabbedPaneUI();
  }

  /**
   * With a custom tab component the height is its preferred height plus the top and bottom tab
   * insets, e.g. preferred 20 with insets 2 and 3 gives 25; otherwise the superclass measures from
   * the font.
   */
  @Override protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
    Insets tabInsets = getTabInsets(tabPlacement, tabIndex);
    Component tabComponent = tabPane.getTabComponentAt(tabIndex);
    if (tabComponent != null) {
      return tabComponent.getPreferredSize().height + tabInsets.top + tabInsets.bottom;
    } else {
      return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
    }
  }

  /**
   * Same rule along the horizontal axis, e.g. preferred width 60 with left and right insets of 4
   * gives 68.
   */
  @Override protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
    Insets tabInsets = getTabInsets(tabPlacement, tabIndex);
    Component tabComponent = tabPane.getTabComponentAt(tabIndex);
    if (tabComponent != null) {
      return tabComponent.getPreferredSize().width + tabInsets.left + tabInsets.right;
    } else {
      return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
    }
  }

  // Skip painting of content border
  @Override protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {}

  /**
   * Draws one line across the full pane width on the last pixel row of the tab area, which covers
   * every tab run; a tab area 30 pixels high puts the line at y = 29. Any placement other than TOP
   * fails the precondition.
   */
  protected void paintTabAreaDivider(Graphics g, int tabPlacement) {
    Preconditions2.requireEqual(tabPlacement, SwingConstants.TOP);
    int size = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
    g.setColor(ThemeColors.tabbedPanePalette.tabButtonBackground);
    g.drawLine(0, size - 1, tabPane.getWidth() - 1, size - 1);
  }

  // Paint edges
  @Override protected void paintContentBorderTopEdge(Graphics graphics,
                                                     int tabPlacement,
                                                     int selectedIndex,
                                                     int x,
                                                     int y,
                                                     int width,
                                                     int height) {
    Preconditions2.requireEqual(tabPlacement, SwingConstants.TOP);
    try (RestoringGraphics2D g = RestoringGraphics2D.wrap(graphics)) {
      g.enableAntialiasing();

      ThemeColors.TabbedPanePalette palette = ThemeColors.tabbedPanePalette;
      if (selectedIndex != -1) {
        // getTabBounds fills the shared calcRect and returns it, so tabBounds holds only until the
        // next call that reuses calcRect.
        Rectangle tabBounds = getTabBounds(selectedIndex, calcRect);
        // When the selected tab reaches down to the content edge, the edge line is drawn in two
        // pieces that leave a gap under the tab; x 0, width 300 and a tab at x 50 with width 80
        // give segments 0 to 50 and 129 to 299.
        if (tabBounds.y + tabBounds.height >= y) {
          int fy = y;

          g.setColor(palette.tabButtonBackground);
          g.drawLine(x, fy, tabBounds.x, fy);

          g.setColor(palette.tabButtonBackground);
          g.drawLine(tabBounds.x + tabBounds.width - 1, fy, x + width - 1, fy);
        } else {
          int fy = y;
          g.setColor(palette.tabButtonBackground);
          g.drawLine(x, fy, x + width - 1, fy);
        }
      } else {
        int fy = y;
        g.setColor(palette.tabButtonBackground);
        g.drawLine(x, fy, x + width - 1, fy);
      }
    }
  }

  /**
   * The left, bottom and right content edges stay unpainted, so only the top line frames the
   * content area.
   */
  @Override protected void paintContentBorderLeftEdge(Graphics g,
                                                      int tabPlacement,
                                                      int selectedIndex,
                                                      int x,
                                                      int y,
                                                      int w,
                                                      int h) {
    // Nothing
  }

  @Override protected void paintContentBorderBottomEdge(Graphics g,
                                                        int tabPlacement,
                                                        int selectedIndex,
                                                        int x,
                                                        int y,
                                                        int w,
                                                        int h) {
    // Nothing
  }

  @Override protected void paintContentBorderRightEdge(Graphics g,
                                                       int tabPlacement,
                                                       int selectedIndex,
                                                       int x,
                                                       int y,
                                                       int w,
                                                       int h) {
    // Nothing
  }

  /**
   * The background fill must come first so the tabs painted by the superclass stay visible, and
   * the divider comes last so it sits above them.
   */
  @Override protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
    // Paint entire tab area background

    g.setColor(tabPane.getBackground());
    if (SwingConstants.TOP == tabPlacement) {
      int size = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);

      // extend by the top content border inset
      Insets contentBorderInsets = getContentBorderInsets(tabPlacement);
      // The fill reaches below the tab area by the content border's top inset, so the band holding
      // the top edge line shares the tab pane background.
      g.fillRect(0, 0, tabPane.getWidth(), size + contentBorderInsets.top);
    } else if (SwingConstants.LEFT == tabPlacement) {
      g.fillRect(0, 0,
                 calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth),
                 tabPane.getHeight());
    } else if (SwingConstants.BOTTOM == tabPlacement) {
      int blockHeight = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
      g.fillRect(0, tabPane.getHeight() - blockHeight, tabPane.getWidth(), tabPane.getHeight());
    } else {
      throw new IllegalArgumentException("tabPlacement isn't supported yet: " + tabPlacement);
    }

    // The superclass paints each tab in turn, calling the background, border and focus hooks
    // overridden below.
    super.paintTabArea(g, tabPlacement, selectedIndex);

    paintTabAreaDivider(g, tabPlacement);
  }

  @Override protected void paintTabBackground(Graphics g,
                                              int tabPlacement,
                                              int tabIndex,
                                              int x,
                                              int y,
                                              int w,
                                              int h,
                                              boolean isSelected) {
    if (tabPlacement != TOP) {
      // TODO: implement for other tab placements
      throw new UnexpectedValueException(tabPlacement);
    }

    Graphics2D g2 = (Graphics2D)g;

    if (isSelected) {
      ColorPair tabButtonStyle = ThemeColors.tabbedPanePalette.tabButtonStyle;
      // The selected tab shades from the pair's first color at its top edge to the second at its
      // bottom edge, over the full tab rectangle.
      g2.setPaint(new GradientPaint(x, y, tabButtonStyle.first, x, y + h, tabButtonStyle.second));

      g2.fillRect(x, y, w, h);
    } else {
      g2.setColor(tabPane.getBackground());
      // An unselected tab is filled one pixel short on the right and bottom, which leaves the
      // right column free for the separator drawn by paintTabBorder.
      g2.fillRect(x, y, w - 1, h - 1);
    }
  }

  @Override protected void paintTabBorder(Graphics g,
                                          int tabPlacement,
                                          int tabIndex,
                                          int x,
                                          int y,
                                          int w,
                                          int h,
                                          boolean selected) {
    if (SwingConstants.TOP != tabPlacement) {
      throw new UnexpectedValueException(tabPlacement);
    }
    ThemeColors.TabbedPanePalette palette = ThemeColors.tabbedPanePalette;
    // The top line starts and ends one pixel in from each side, and the side lines start one row
    // lower, so the two top corner pixels stay empty.
    if (selected) {
      // Draw selected tab border
      g.setColor(palette.tabButtonBackground);
      g.drawLine(x + 1, y, x + w - 2, y);
      g.drawLine(x, y + 1, x, y + h - 1); // Left border
      g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1); // Right border
    } else {
      // No separator is drawn on the tab directly left of the selected one, because the selected
      // tab's own left border already marks that edge; with tab 2 selected, tab 1 skips it while
      // tabs 0 and 3 draw theirs.
      if (tabIndex + 1 != tabPane.getSelectedIndex()) {
        g.setColor(palette.tabSeparator);
        g.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 3); // Draw tab separator between non-selected tabs
      }
    }
  }

  @Override protected void paintFocusIndicator(Graphics g,
                                               int tabPlacement,
                                               Rectangle[] rects,
                                               int tabIndex,
                                               Rectangle iconRect,
                                               Rectangle textRect,
                                               boolean isSelected) {
    // No focus indicator for tabs
  }

  /**
   * Swaps in a layout that differs only in keeping the selected tab the same size as the others
   * instead of enlarging it by the selected tab pad insets.
   */
  @Override protected LayoutManager createLayoutManager() {
    return new TabLayout();
  }

  public class TabLayout extends BasicTabbedPaneUI.TabbedPaneLayout {
    @Override protected void padSelectedTab(int tabPlacement, int selectedIndex) {
      // No selected tabs padding
    }
  }

}
