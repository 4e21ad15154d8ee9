/*
 * Wraps a DataView in a panel whose viewport shows a TableView, and gives each column its own
 * horizontal scroll model, indexed by model column index. The constructor wires up several
 * listeners. Row-count changes repaint the empty-table message and recompute column ranges. A
 * model swap moves that listener to the new model. Changes to emptyText update the message, and
 * column width changes recompute ranges in "resized" mode. Shift plus the mouse wheel scrolls only
 * the column under the pointer, and updateColumnRanges keeps every column's scroll range in step
 * with its preferred and actual widths.
 */
package com.alvero.ak.table;

import com.alvero.ui.WheelUtil;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.util2.ThreadAsserts;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TableScrollPane extends PanelWrapper {
    private final @NotNull DataView<?> table;
    private @Nullable JComponent emptyComponent;
    /* package */ final @NotNull TableView tableView;
    /* package */ final @NotNull JViewport viewport;

    public TableScrollPane(final @NotNull DataView table) {
        super(table);

        this.table = table;

        setMessage(table.getEmptyText());

        tableView = new TableView(table);
        // The background is read from the table on each call, so the viewport follows later
        // changes to the table's background without extra wiring.
        viewport = new JViewport() {
            @Override
            public Color getBackground() {
                return TableScrollPane.this.table.getBackground();
            }
        };

        viewport.setView(tableView);

        add(viewport);

        setLayout(new TreeTableScrollLayout(table));

        final BoundedRangeModel model = horizontalScrollBar.getModel();

        // The shared horizontal scroll bar moves the whole view sideways; y stays at 0, so
        // vertical scrolling is never driven from here.
        model.addChangeListener(e -> viewport.setViewPosition(new Point(model.getValue(), 0)));

        final RowCountListener rowCountListener = new RowCountListener();

        table.getModel().addTableModelListener(rowCountListener);
        // On a "model" change the row-count listener moves from the old model to the new one, so
        // row changes keep being tracked after the table's model is swapped.
        table.addPropertyChangeListener(event -> {
            final String propertyName = event.getPropertyName();

            if ("model".equals(propertyName)) {
                final TableModel oldModel = (TableModel) event.getOldValue();

                if (oldModel != null) {
                    oldModel.removeTableModelListener(rowCountListener);
                }

                final TableModel newModel = (TableModel) event.getNewValue();

                if (newModel != null) {
                    newModel.addTableModelListener(rowCountListener);
                }
            } else if ("emptyText".equals(propertyName)) {
                setMessage((String) event.getNewValue());
            }
        });

        // A width change is treated as a resize, so a column already scrolled to its end stays
        // pinned to the end.
        final PropertyChangeListener preferredWidthListener = event -> {
            if ("width".equals(event.getPropertyName())) {
                updateColumnRanges(true);
            }
        };

        // The listener goes only on the columns that exist at construction time.
        for (final Column column : this.table.getColumns()) {
            column.tableColumn.addPropertyChangeListener(preferredWidthListener);
        }

        updateColumnRanges(false);
    }

    @Override
    protected void processMouseWheelEvent(final MouseWheelEvent e) {
        if (WheelUtil.isShiftScroll(e)) {
            final Point p = e.getPoint();
            final int viewIndex = table.columnAtPoint(p);

            // The pointer is not over any column, so the wheel event falls back to ordinary
            // scrolling.
            if (viewIndex == -1) {
                super.processMouseWheelEvent(e);

                return;
            }

            final int modelIndex = table.convertColumnIndexToModel(viewIndex);
            final JScrollBar scrollBar = getScrollBarForColumn(modelIndex);

            final BoundedRangeModel model = scrollBar.getModel();
            // Example: with value 30, scroll amount 3, rotation 1 and unit increment 10, the new
            // value is 30 + 3*1*10 = 60, which is then clamped into [minimum, maximum].
            final int scrollValue =
                    Math.min(model.getMaximum(), Math.max(model.getMinimum(), scrollBar.getValue() + e.getScrollAmount() * e.getWheelRotation() * scrollBar.getUnitIncrement()));

            model.setValue(scrollValue);
        } else {
            super.processMouseWheelEvent(e);
        }
    }

    public final @NotNull BoundedRangeModel getVerticalScrollBarModel() {
        return getVerticalScrollBar().getModel();
    }

    @Nullable
    public final JComponent getEmptyComponent() {
        ThreadAsserts.assertEventThread();

        return emptyComponent;
    }

    public final void setEmptyComponent(final @Nullable JComponent emptyComponent) {
        ThreadAsserts.assertEventThread();

        // The previous empty component is removed before the new one is added, so at most one is
        // attached at a time.
        if (this.emptyComponent != null) {
            remove(this.emptyComponent);
        }

        this.emptyComponent = emptyComponent;

        if (this.emptyComponent != null) {
            add(this.emptyComponent);
        }
    }

    public final @NotNull JScrollBar getScrollBarForColumn(final int modelIndex) {
        // The index must be a model index inside scrollBars; an index out of range throws
        // ArrayIndexOutOfBoundsException.
        return tableView.scrollBars[modelIndex];
    }

    /**
     * For each column, sets the scroll range to [0, max(preferred width, actual width)], with the
     * actual width as the extent. Example: preferred 200, width 120 and value 100 give 100+120 >
     * 200, so the value is pulled back to 80. If resized is true and the column was at its end,
     * the value goes straight to max - extent.
     */
    private void updateColumnRanges(final boolean resized) {
        final TableColumnModel columnModel = table.getColumnModel();

        int i = columnModel.getColumnCount() - 1;

        while (i >= 0) {
            final TableColumn column = columnModel.getColumn(i);
            final int modelIndex = column.getModelIndex();
            final BoundedRangeModel model = getScrollBarForColumn(modelIndex).getModel();
            // Requiring value > 0 means a column that fits, or that sits at its start, does not
            // count as scrolled to the end.
            final boolean endReached = model.getValue() > 0 && model.getValue() + model.getExtent() >= model.getMaximum();

            final int prefWidth = table.getColumnWidth(modelIndex);
            final int width = column.getWidth();
            final int maxWidth = Math.max(prefWidth, width);
            final int extent = width;

            int newValue;

            if (resized && endReached) {
                newValue = Math.max(0, maxWidth - extent);
            } else {
                newValue = model.getValue();

                if (newValue + extent > maxWidth) {
                    newValue = Math.max(0, maxWidth - extent);
                }
            }

            // The existing valueIsAdjusting flag is passed through, so a drag that is in progress
            // keeps its adjusting state.
            model.setRangeProperties(newValue, extent, 0, maxWidth, model.getValueIsAdjusting());

            i--;
        }
    }

    @Override
    public boolean shouldPaintMessage() {
        // The empty-table message is painted only while the table has no rows.
        return table.getRowCount() == 0 && super.shouldPaintMessage();
    }

    @Override
    protected int getMessageOffset() {
        final Header header = table.getHeader();

        // The message is pushed below the header when the header is visible, so the header does
        // not cover it.
        return header.isVisible() ? header.getHeight() : 0;
    }

    private final class RowCountListener implements TableModelListener {
        /**
         * Starts at 0, which treats the table as empty until the first event arrives.
         */
        private int lastRowCount;

        @Override
        public void tableChanged(final TableModelEvent event) {
            final int rowCount = table.getRowCount();

            // A repaint is needed only when the table moves between empty and non-empty, because
            // that is when the message appears or goes away.
            if ((lastRowCount == 0) != (rowCount == 0)) {
                repaint();
            }

            lastRowCount = rowCount;

            // Layout runs before the ranges are recomputed, so updateColumnRanges reads the column
            // widths that the new layout produced.
            table.doLayout();
            updateColumnRanges(false);
        }
    }
}
