/*
 * Row of FastScrollBars, one for each column definition, each placed at the x position and width
 * of its table column. The array is indexed by model index and is rebuilt whenever the table fires
 * a "model" property change. Changing a bar's value calls table.updateColumnCell with that
 * column's model index and the new value.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ui.FastScrollBar;
import com.alvero.ae.ai.button.PopupBorder;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Dimension;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Horizontal scroll bar(s) for every column.
 *
 * @see FastScrollBar
 */
final class ColumnScrollBars extends JComponent {
  @NotNull private final ActionGroup<?> table;
  /**
   * Indexed by model index and replaced by a new array on each rebuild.
   */
  public FastScrollBar[] scrollBars;

  public ColumnScrollBars(@NotNull ActionGroup<?> table) {
    this.table = table;

    table.addPropertyChangeListener(event -> {
      if ("model".equals(event.getPropertyName())) {
        rebuildScrollBars();
      }
    });

    rebuildScrollBars();
  }

  private void rebuildScrollBars() {
    removeAll();

    int count = table.getColumnDefs().count();
    scrollBars = new FastScrollBar[count];
    for (int modelIndex = scrollBars.length - 1; modelIndex >= 0; modelIndex--) {
      // Copied into an effectively final local so the anonymous class and the lambda can capture
      // it.
      int columnIndex = modelIndex;
      FastScrollBar fastScrollBar = new FastScrollBar(0) {
        @Override
        public int getBlockIncrement(int dir) {
          // Page scroll by the width of the column while it is shown
          int i = table.convertColumnIndexToView(columnIndex);
          // A page step equals the column's current width; when the column is not in the view
          // (index -1) it falls back to one unit step.
          return i != -1 ? table.getColumnModel().getColumn(i).getWidth() : getUnitIncrement();
        }
      };
      // A PopupBorder from the default look is swapped for the scroll pane palette's scroll bar
      // border.
      if (fastScrollBar.getBorder() instanceof PopupBorder) {
        fastScrollBar.setBorder(ThemeColors.scrollPanePalette.scrollBarBorder);
      }
      scrollBars[modelIndex] = fastScrollBar;
      add(scrollBars[modelIndex]);

      BoundedRangeModel boundedRangeModel = scrollBars[modelIndex].getModel();
      boundedRangeModel.addChangeListener(e -> {
        table.updateColumnCell(columnIndex, boundedRangeModel.getValue());
      });
    }
  }

  void setColumnVisible(int modelIndex, boolean visible) {
    scrollBars[modelIndex].setVisible(visible);
  }

  @Override
  public Dimension getPreferredSize() {
    // Width follows the table; height is the tallest preferred height among the bars of the
    // columns currently in the view.
    int width = table.getPreferredSize().width;
    int height = 0;
    TableColumnModel columnModel = table.getColumnModel();
    for (int i = columnModel.getColumnCount() - 1; i >= 0; i--) {
      TableColumn column = columnModel.getColumn(i);
      int modelIndex = column.getModelIndex();
      height = Math.max(height, scrollBars[modelIndex].getPreferredSize().height);
    }
    return new Dimension(width, height);
  }

  @Override
  public void doLayout() {
    TableColumnModel columnModel = table.getColumnModel();
    // Bars are placed left to right in view order, each starting where the previous column ended;
    // widths 80 and 120 give x positions 0 and 80.
    int x = 0;
    for (int i = 0, n = columnModel.getColumnCount(); i < n; i++) {
      TableColumn column = columnModel.getColumn(i);
      int w = column.getWidth();
      scrollBars[column.getModelIndex()].setBounds(
        x, 0,
        w, scrollBars[i].getPreferredSize().height);
      x += w;
    }
  }
}
