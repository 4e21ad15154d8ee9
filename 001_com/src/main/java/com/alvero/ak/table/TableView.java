/*
 * Horizontal strip of ColumnScrollBars, one per model column, laid out left to right in the
 * table's view order with each bar as wide as its column. Each bar's value is pushed to the table
 * through setColumnRendererState for its model column. The whole set is rebuilt when the table
 * fires a model property change.
 */
package com.alvero.ak.table;

import com.alvero.laf.metal.ColoredLineBorder;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.ColumnScrollBar;

import java.awt.Dimension;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;

final class TableView extends JComponent {

   @NotNull private final DataView<?> table;
   /**
    * Indexed by model column, not by view position.
    */
   ColumnScrollBar[] scrollBars;

   public TableView(@NotNull DataView<?> table) {

      this.table = table;

      table.addPropertyChangeListener(e -> {
         if ("model".equals(e.getPropertyName())) {
            rebuildScrollBars();
         }
      });

      rebuildScrollBars();
   }

   private void rebuildScrollBars() {
      // The old bars are dropped before new ones are created for the current column count.
      removeAll();

      int columnCount = table.getColumns().getColumnCount();
      scrollBars = new ColumnScrollBar[columnCount];

      for (int i = columnCount - 1; i >= 0; i--) {
         final int modelColumn = i;

         ColumnScrollBar scrollBar = new ColumnScrollBar(JScrollBar.HORIZONTAL) {
            @Override
            public int getBlockIncrement(int direction) {

               int columnIndex = table.convertColumnIndexToView(modelColumn);

               // One page is one column width. A column that is not in the view (index -1) falls
               // back to the unit increment.
               return (columnIndex != -1)
                      ? table.getColumnModel().getColumn(columnIndex).getWidth()
                      : getUnitIncrement();
            }
         };

         // Only bars still carrying a ColoredLineBorder get the theme's scroll-bar border.
         if (scrollBar.getBorder() instanceof ColoredLineBorder) {
            scrollBar.setBorder(Theme.scrollBarTheme.scrollBarBorder);
         }

         scrollBars[i] = scrollBar;
         add(scrollBars[i]);

         BoundedRangeModel model = scrollBars[i].getModel();
         model.addChangeListener(e -> table.setColumnRendererState(modelColumn, model.getValue()));
      }
   }

   final void setScrollBarVisible(int index, boolean visible) {
      scrollBars[index].setVisible(visible);
   }

   @Override
   public Dimension getPreferredSize() {
      int width = table.getPreferredSize().width;
      int height = 0;

      TableColumnModel model = table.getColumnModel();
      for (int i = model.getColumnCount() - 1; i >= 0; i--) {
         int index = model.getColumn(i).getModelIndex();
         // Height is the tallest bar among the columns in view; bars of 15 and 17 give 17.
         height = Math.max(height, scrollBars[index].getPreferredSize().height);
      }
      return new Dimension(width, height);
   }

   @Override
   public void doLayout() {
      int x = 0;

      TableColumnModel model = table.getColumnModel();
      for (int i = 0; i < model.getColumnCount(); i++) {
         TableColumn column = model.getColumn(i);
         int width = column.getWidth();

         scrollBars[column.getModelIndex()].setBounds(x, 0, width, scrollBars[i].getPreferredSize().height);

         // Widths of 80 and 120 put the bars at x 0 and x 80.
         x += width;
      }
   }
}
