/*
 * Scroll pane for an ActionGroup table in which each column has its own horizontal scroll bar,
 * held by a ColumnScrollBars view inside a separate viewport. The pane's horizontal bar slides
 * that viewport sideways, while horizontal wheel movement over a column scrolls only that column's
 * bar. Column width changes and table model events both lead to updateColumnScrollBars, which
 * recomputes every column bar's range. The empty-text label shows only while the table has no rows
 * and sits below a visible header.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.MouseEvents;
import com.alvero.ae.scroll.TitledScrollPane;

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

public class TableScrollPane extends TitledScrollPane {
    @NotNull
    private final ActionGroup<?> table;
    @Nullable2
    private JComponent overlay;
    @NotNull
    final ColumnScrollBars columnScrollBars;
    @NotNull
    final JViewport viewport;

    public TableScrollPane(@NotNull ActionGroup table) {
        super(table);
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.table = table;
        this.setLabelText(table.getEmptyText());
        this.columnScrollBars = new ColumnScrollBars(table);
        // Reads the table's background on every call, so later background changes carry over.
        this.viewport = new JViewport() {
            @Override
            public Color getBackground() {
                return TableScrollPane.this.table.getBackground();
            }
        };
        this.viewport.setView(this.columnScrollBars);
        this.add(this.viewport);
        this.setLayout(new TreeTableLayout(table));
        BoundedRangeModel m1 = this.horizontalScrollBar.getModel();
        // The viewport's x follows the horizontal bar's value; y stays 0.
        m1.addChangeListener(e -> this.viewport.setViewPosition(new Point(m1.getValue(), 0)));
        final TableChangeHandler tableChangeHandler = new TableChangeHandler();
        table.getModel().addTableModelListener(tableChangeHandler);
        table.addPropertyChangeListener(e -> {
            String n1 = e.getPropertyName();
            // The handler moves from the old model to the new one, so only the current model
            // drives updates.
            if ("model".equals(n1)) {
                TableModel tm1 = (TableModel) e.getOldValue();
                if (tm1 != null) {
                    tm1.removeTableModelListener(tableChangeHandler);
                }
                TableModel tm2 = (TableModel) e.getNewValue();
                if (tm2 != null) {
                    tm2.addTableModelListener(tableChangeHandler);
                }
            } else if ("emptyText".equals(n1)) {
                this.setLabelText((String) e.getNewValue());
            } else if ("ttcm".equals(n1)) {
                // A new column model has columns without listeners, so they are installed again.
                this.installColumnListeners();
            }
        });
        this.installColumnListeners();
    }

    /**
     * Each call attaches a new listener to every column of the current model, then syncs ranges
     * without pinning any bar to its right end; later width changes pass true.
     */
    private void installColumnListeners() {
        PropertyChangeListener l = e -> {
            if ("width".equals(e.getPropertyName())) {
                this.updateColumnScrollBars(true);
            }
        };
        TableColumnModel cm = this.table.getColumnModel();

        for (int i = cm.getColumnCount() - 1; i >= 0; --i) {
            cm.getColumn(i).addPropertyChangeListener(l);
        }
        this.updateColumnScrollBars(false);
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        if (MouseEvents.isHorizontalWheel(e)) {
            Point xy = e.getPoint();
            int column = this.table.columnAtPoint(xy);
            if (column == -1) {
                super.processMouseWheelEvent(e);
            } else {
                // columnAtPoint gives a view index, but the bars are indexed by model index.
                column = this.table.convertColumnIndexToModel(column);
                JScrollBar sb = this.getColumnScrollBar(column);
                BoundedRangeModel m = sb.getModel();
                // Example: scroll amount 3, rotation 1, unit increment 16 gives delta 48, so value
                // 100 becomes 148 before clamping to the model's minimum and maximum.
                int delta = e.getScrollAmount() * e.getWheelRotation() * sb.getUnitIncrement();
                int next = sb.getValue() + delta;
                next = Math.max(m.getMinimum(), next);
                next = Math.min(m.getMaximum(), next);
                m.setValue(next);
            }
        } else {
            super.processMouseWheelEvent(e);
        }
    }

    @NotNull
    public final BoundedRangeModel getVerticalScrollModel() {
        BoundedRangeModel m = this.getVerticalScrollBar().getModel();
        if (m == null) throw new IllegalStateException("Method must not return null");
        return m;
    }

    @Guarded
    @Nullable2
    public final JComponent getOverlay() {
        Preconditions2.assertOnEventThread();
        return this.overlay;
    }

    @Guarded
    public final void setOverlay(@Nullable2 JComponent overlay) {
        Preconditions2.assertOnEventThread();
        if (this.overlay != null) {
            this.remove(this.overlay);
        }
        this.overlay = overlay;
        if (this.overlay != null) {
            this.add(this.overlay);
        }

    }

    @NotNull
    public final JScrollBar getScrollBar(int column) {
        return getColumnScrollBar(column);
    }

    @NotNull
    public final JScrollBar getColumnScrollBar(int column) {
        // column is a model index; one outside the array throws ArrayIndexOutOfBoundsException.
        JScrollBar b = this.columnScrollBars.scrollBars[column];
        if (b == null) throw new IllegalStateException("Method must not return null");
        return b;
    }

    /**
     * Per column the range runs from 0 to max, the larger of the width the table reports and the
     * column's actual width, with the actual width as extent. Example: reported 300, actual 100
     * gives max 300, extent 100. A bar at 200 (its right end) that grows to width 150 is pinned to
     * 150 when resizeSlaves is true; otherwise its value is pulled back so value plus extent stays
     * within max.
     */
    public void updateColumnScrollBars(boolean resizeSlaves) {
        TableColumnModel cm = this.table.getColumnModel();

        for (int i = cm.getColumnCount() - 1; i >= 0; --i) {
            TableColumn col = cm.getColumn(i);
            int column = col.getModelIndex();
            BoundedRangeModel brm = this.getColumnScrollBar(column).getModel();
            // A bar at 0 never counts as at the right end, even when its extent already covers
            // max.
            boolean atRight = brm.getValue() > 0 && brm.getValue() + brm.getExtent() >= brm.getMaximum();
            int preferredWidth = this.table.getColumnWidthAt(column);
            int width = col.getWidth();
            int max = Math.max(preferredWidth, width);
            int extent = width;
            int value;
            if (resizeSlaves && atRight) {
                value = Math.max(0, max - extent);
            } else {
                value = brm.getValue();
                if (value + extent > max) {
                    value = Math.max(0, max - extent);
                }
            }
            brm.setRangeProperties(value, extent, 0, max, brm.getValueIsAdjusting());
        }
    }

    @Override
    public boolean hasLabel() {
        // The label needs both an empty table and the inherited condition.
        return this.table.getRowCount() == 0 && super.hasLabel();
    }

    @Override
    protected int getLabelOffset() {
        // Moves the label below the header when it is shown, so the header is not covered.
        SortableTableHeader h = this.table.getTreeHeader();
        return h.isVisible() ? h.getHeight() : 0;
    }

    private final class TableChangeHandler implements TableModelListener {
        /**
         * Row count seen at the previous event, starting at 0.
         */
        private int lastRowCount;

        private TableChangeHandler() {
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            int rc = TableScrollPane.this.table.getRowCount();
            // Repaints only when the count crosses between zero and nonzero, which is when
            // hasLabel changes: 0 to 5 repaints, 3 to 5 does not.
            if (this.lastRowCount != 0 ^ rc != 0) {
                TableScrollPane.this.repaint();
            }
            this.lastRowCount = rc;
            // Layout and column ranges are refreshed on every event, without pinning bars to their
            // right ends.
            TableScrollPane.this.table.doLayout();
            TableScrollPane.this.updateColumnScrollBars(false);
        }
    }
}
