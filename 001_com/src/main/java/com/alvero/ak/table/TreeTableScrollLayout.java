/*
 * Lays out a TableScrollPane from top to bottom: column header, table viewport with the vertical
 * bar beside it, an optional empty-state component, an overflow strip, then the horizontal bar.
 * LayoutState first decides which scroll bars and which per-column overflow bars are needed, and
 * it rechecks each time one of them takes space. layoutContainer then assigns bounds based on
 * those decisions. The overflow strip is pane.tableView, and it is shown only while some visible
 * column is narrower than the width getColumnWidth gives for it.
 */
package com.alvero.ak.table;

import com.alvero.util2.Checks;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.ScrollPaneLayout;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;

final class TreeTableScrollLayout extends ScrollPaneLayout {
  @NotNull
  private final DataView<?> treeTable;

  public TreeTableScrollLayout(@NotNull DataView<?> treeTable) {
    if (treeTable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.treeTable = treeTable;
  }

  private final class LayoutState {
    public boolean needsVerticalScrollBar;
    public boolean needsHorizontalScrollBar;

    /**
     * One flag per column, set while a visible column is narrower than the width treeTable reports
     * for it.
     */
    @NotNull
    public final boolean[] columnOverflow;

    public LayoutState(Dimension available, Dimension view, int horBarHeight,
                       int verBarWidth) {
      columnOverflow = new boolean[treeTable.getColumns().getColumnCount()];
      resolveScrollBars(available, view, horBarHeight, verBarWidth);
    }

    private boolean updateColumnOverflow() {
      boolean overflow = false;
      final TreeTableColumns<?> columnModel = treeTable.getColumns();
      for (int col = columnOverflow.length - 1; col >= 0; --col) {
        final TableColumn col1 = columnModel.getColumn(col).tableColumn;
        // Hidden columns and columns without a TableColumn never count as overflowing.
        final boolean curOverflow = treeTable.isModelColumnVisible(col) && col1 != null && col1.getWidth() < treeTable.getColumnWidth(col);
        overflow |= curOverflow;
        columnOverflow[col] = curOverflow;
      }
      return overflow;
    }

    private boolean hasColumnOverflow() {
      for (int col = columnOverflow.length - 1; col >= 0; --col) {
        if (columnOverflow[col]) return true;
      }
      return false;
    }

    // Each scroll bar or the overflow row takes space, which may in turn require another one
    private void resolveScrollBars(Dimension available, Dimension view, int horBarHeight,
                                   int verBarWidth) {
      // A horizontal bar is only considered when auto-resize is off; once added, the check reruns
      // with its height removed, which may now call for a vertical bar.
      if (available.width < view.width && !needsHorizontalScrollBar && treeTable.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {
        needsHorizontalScrollBar = true;
        resolveScrollBars(new Dimension(available.width, available.height - horBarHeight), view, horBarHeight, verBarWidth);
      }

      // Each flag guards its own branch, so each bar is added at most once and the recursion ends;
      // with 400x290 available and a 500x300 view, the horizontal bar leaves 275 in height, which
      // then needs the vertical bar too.
      if (available.height < view.height && !needsVerticalScrollBar) {
        needsVerticalScrollBar = true;
        resolveScrollBars(new Dimension(available.width-verBarWidth, available.height), view, horBarHeight, verBarWidth);
      }

      // Overflow is rechecked only until it is first found; when it appears, the horizontal bar's
      // height is taken from the available height for the strip and the bars are resolved again.
      if (!hasColumnOverflow() && updateColumnOverflow()) {
        resolveScrollBars(new Dimension(available.width, available.height - horBarHeight), view, horBarHeight, verBarWidth);
      }
    }
  }

  @Override
  public void layoutContainer(Container parent) {
    if (viewport == null) Checks.fail();
    final Component view = viewport.getView();
    if (view == null) Checks.fail();

    final TableScrollPane pane = (TableScrollPane) parent;
    final Dimension extent = pane.getSize();
    final Insets insets = pane.getInsets();
    // The insets, header and empty component are removed before the bars are decided, so only the
    // viewport's share is measured.
    extent.width -= insets.left + insets.right;
    extent.height -= insets.top + insets.bottom;

    final int headerHeight = colHead == null || !colHead.isVisible() ? 0 : colHead.getPreferredSize().height;
    extent.height -= headerHeight;

    final JComponent emptyComponent = pane.getEmptyComponent();
    final int emptyComponentHeight = emptyComponent != null && emptyComponent.isVisible() ? emptyComponent.getPreferredSize().height : 0;
    extent.height -= emptyComponentHeight;

    final JScrollBar verBar = pane.getVerticalScrollBar();
    final Dimension verBarPsz = verBar.getPreferredSize();
    final JScrollBar horBar = pane.getHorizontalScrollBar();
    final Dimension horBarPsz = horBar.getPreferredSize();
    int yoff = insets.top;

    final LayoutState layoutState = new LayoutState(extent, view.getPreferredSize(), horBarPsz.height, verBarPsz.width);

    final int verBarWidth = layoutState.needsVerticalScrollBar ? verBarPsz.width : 0;
    final int width = pane.getWidth() - insets.left - verBarWidth - insets.right;
    final int overviewHeight = pane.tableView.getPreferredSize().height;
    // The viewport gets whatever height is left after every strip chosen above.
    final int height = pane.getHeight() - insets.top - headerHeight - emptyComponentHeight -
                       (layoutState.needsHorizontalScrollBar ? horBarPsz.height : 0) -
                       (layoutState.hasColumnOverflow() ? overviewHeight : 0) -
                       insets.bottom;

    if (colHead != null && colHead.isVisible()) {
      colHead.setBounds(insets.left, yoff, width, headerHeight);
      yoff += headerHeight;
    }

    viewport.setBounds(insets.left, yoff, width, height);

    final Insets verticalScrollInsets = verBar.getInsets();
    verBar.setVisible(layoutState.needsVerticalScrollBar);
    if (layoutState.needsVerticalScrollBar) {
      // The bar is stretched up by its top inset and, when the overflow strip shows, down by its
      // bottom inset.
      verBar.setBounds(insets.left + width, yoff - verticalScrollInsets.top, verBarWidth,
                       height + verticalScrollInsets.top + (layoutState.hasColumnOverflow() ? verticalScrollInsets.bottom : 0));
    }

    yoff += height;

    if (emptyComponent != null && emptyComponent.isVisible()) {
      // The empty component sits under the horizontal span of the header's selected column.
      final Rectangle indentBounds = treeTable.getHeader().getSelectedColumnRect();
      emptyComponent.setBounds(insets.left + indentBounds.x, yoff, indentBounds.width, emptyComponentHeight);
      yoff += emptyComponentHeight;
    }

    pane.tableView.setVisible(layoutState.hasColumnOverflow());
    // Bounds are set even when the strip is hidden, but yoff only advances when it shows.
    pane.tableView.setBounds(insets.left, yoff, width, overviewHeight);
    // Each column's overflow bar is shown only when that column overflows.
    for(int col=layoutState.columnOverflow.length-1; col>=0; --col) {
      pane.tableView.setScrollBarVisible(col, layoutState.columnOverflow[col]);
    }
    pane.tableView.doLayout();
    if (layoutState.hasColumnOverflow()) {
      yoff += overviewHeight;
    }

    horBar.setVisible(layoutState.needsHorizontalScrollBar);
    if (layoutState.needsHorizontalScrollBar) {
      horBar.setBounds(insets.left, yoff, width, horBarPsz.height);
    }
  }
}
