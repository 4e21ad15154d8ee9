package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;
import com.alvero.ui.DpiScale;
import com.alvero.ae.al.loading.LoadingOverlay;
import com.alvero.ae.ai.button.ColorBorder;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.tree.SortOrder;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Header strip of a {@link ColumnGrid}: shows a {@link RowHeader} per column and a draggable {@link ResizeHandle}
 *  between each adjacent column pair, laid out after the columns' visible areas. It re-lays itself out on the
 *  model's layout events. Use {@link #create(ColumnGrid)} to wrap it into a {@link LoadingOverlay}. */
public final class ColumnLayoutPanel<ElementType> extends JPanel {

    /** The model owning the columns and their widths; this panel just repositions splitters and headers. */
    @NotNull
    private final ColumnGrid<ElementType> model;

    /** The model's columns, as returned by {@link ColumnGrid#getColumns()}. */
    @NotNull
    private final List<? extends RowListView<ElementType>> columns;

    /** One {@link ResizeHandle} per adjacent column pair, so {@code columns - 1}. Positioned over the boundary between
     *  the pair — see {@link #doLayout}. */
    @NotNull
    private final ArrayList<ResizeHandle> splitters = new ArrayList<>();

    public ColumnLayoutPanel(@NotNull ColumnGrid<ElementType> model) {
        // No layout manager: headers and splitters are placed only by doLayout through setBounds.
        super(null);
        this.model = model;
        this.columns = this.model.getColumns();
        // One-pixel line along the bottom edge only.
        setBorder(new ColorBorder(ThemeColors.splitPanePalette.lineColor, 0, 0, 1, 0));
        installListeners();
        subscribeModel();
    }

    /**
     * The overlay follows the grid's load tracker and shows its indicator at the bottom of the
     * panel.
     */
    public static @NotNull LoadingOverlay<?> create(@NotNull ColumnGrid<?> grid) {
        ColumnLayoutPanel<?> panel = new ColumnLayoutPanel<>(grid);
        return LoadingOverlay
                .wrap(grid.getLoadTracker(), panel)
                .setPosition(LoadingOverlay.Position2.BOTTOM);
    }

    public @NotNull ColumnGrid<ElementType> getModel() {
        return model;
    }

    /** Arms the splitters while the mouse is inside this panel and disarms them otherwise.
     *
     *  <p>See {@link ResizeHandle#setArmState(ResizeHandle.ArmState)} for the states.
     */
    private void updateArmed(@NotNull MouseEvent event) {
        Point p = SwingUtilities.convertPoint(event.getComponent(), event.getX(), event.getY(), this);
        // Bounds test in panel space with exclusive right and bottom edges, so events forwarded
        // from a splitter or header are judged against the whole panel.
        boolean in = p.x >= 0 && p.x < getWidth() && p.y >= 0 && p.y < getHeight();
        int n = splitters.size();
        // All splitters always share one arm state.
        for (int i = 0; i < n; i++) splitters.get(i).setArmState(in ? ResizeHandle.ArmState.ARMED : ResizeHandle.ArmState.DISARMED);
    }

    /** Subscribes to the model's layout events and creates the splitters and headers with their mouse listeners. */
    private void installListeners() {
        // Every layout event from the model triggers an immediate layout and repaint of this
        // panel.
        model.getLayoutEvents().subscribe(this::onModelEvent);
        HoverListener hoverListener = new HoverListener();
        addMouseListener(hoverListener);
        addMouseMotionListener(hoverListener);
        int n = columns.size();
        for (int i = 0; i < n; i++) {
            RowListView<ElementType> column = columns.get(i);
            //  Splitter between column[i] and column[i+1]. Only wire between pairs that actually have a neighbour.
            if (i < n - 1) {
                // A splitter knows both neighbours; doLayout reads its before and after columns to
                // place it.
                ResizeHandle splitter = new ResizeHandle(column, columns.get(i + 1));
                add(splitter);
                splitters.add(splitter);
                ResizeDragListener dragListener = new ResizeDragListener(column, columns.get(i + 1));
                splitter.addMouseListener(dragListener);
                splitter.addMouseMotionListener(dragListener);
            }
            RowHeader header = column.getSelectionModel();
            // A column without a header still gets its splitter above, since the splitter is
            // created first.
            if (header == null) continue;
            add(header);
            header.setOnClick(() -> toggleColumnSort(column));
            // Headers cover most of the panel and receive the mouse events over them, so they
            // forward hover events to keep the splitters armed there.
            header.addMouseListener(hoverListener);
            header.addMouseMotionListener(hoverListener);
        }
    }

    /** Updates the headers whenever the model's selected column changes. */
    private void subscribeModel() {
        model.selectedColumnChanges().subscribe(this::onModelChanged);
    }

    private void toggleColumnSort(@NotNull RowListView<ElementType> column) {
        //  Reverse an existing order if the same column is selected to sort again.
        SortComparator comparator = column.getSelected();
        // A column without a selected comparator cannot be sorted, so its header click is ignored.
        if (comparator == null) return;
        RowListView<ElementType> previous = model.getSelectedColumn();
        // Clicking the sorted column again reverses its comparator and selects the same column
        // again to pass on the new order.
        if (column == previous) {
            comparator.toggleOrder();
            model.selectColumn(previous);
        } else {
            model.selectColumn(column);
        }
    }

    /** Shows the sort order on the header of the newly selected column and marks the other headers unsorted. */
    private void onModelChanged(@NotNull RowListView<?> newColumn) {
        int n = columns.size();
        for (int i = 0; i < n; i++) {
            RowListView<?> column = columns.get(i);
            RowHeader sel = column.getSelectionModel();
            if (sel != null) {
                if (column == newColumn) {
                    SortComparator selected = newColumn.getSelected();
                    // If the new column has no comparator, its header keeps whatever it showed
                    // before.
                    if (selected != null) sel.addAction(selected.getOrder());
                } else {
                    sel.addAction(SortOrder.UNSORTED);
                }
            }
            newColumn.updatePreferredWidth();
        }
    }

    /** Re-lays out and repaints the panel on every layout event of the model. */
    private void onModelEvent(@NotNull ColumnLayout event) {
        // Lays out synchronously instead of waiting for a revalidation pass, so headers follow
        // width changes during a drag.
        doLayout();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Insets padding = getInsets();
        //  Height = the tallest header plus the insets and a small margin.
        int prefHeight = padding.top + padding.bottom;
        int n = columns.size();
        for (int i = 0; i < n; i++) {
            RowHeader header = columns.get(i).getSelectionModel();
            if (header != null) prefHeight = Math.max(header.getPreferredSize().height, prefHeight);
        }
        // The margin is added only when insets or headers give a height, so an empty, borderless
        // strip stays at 0. The width covers only the horizontal insets; the container decides the
        // real width.
        if (prefHeight > 0) prefHeight += GridStyle.DEFAULT.thinInset + GridStyle.DEFAULT.thinGap;
        return new Dimension(padding.left + padding.right, prefHeight);
    }

    @Override
    public void doLayout() {
        Insets padding = getInsets();
        // Becomes negative when the panel is shorter than its vertical insets.
        int innerH = getHeight() - padding.top - padding.bottom;
        int n = columns.size();
        //  Pass 1: lay out each column's header to its column's visible x and width.
        for (int i = 0; i < n; i++) {
            RowListView<?> column = columns.get(i);
            RowHeader header = column.getSelectionModel();
            if (header == null) continue;
            Rectangle area = column.getVisibleArea();
            // Header x and width come straight from the column's visible area, so headers line up
            // with the columns below only while both use the same x origin.
            header.setBounds(area.x, padding.top, area.width, innerH);
            header.validate();
        }
        //  Pass 2: position each splitter across the boundary of its column pair, from the right cell padding of the
        //  left column to the left cell padding of the right column.
        int n2 = splitters.size();
        for (int i = 0; i < n2; i++) {
            ResizeHandle splitter = splitters.get(i);
            RowListView<?> before = splitter.getBefore();
            Rectangle beforeArea = before.getVisibleArea();
            RowListView<?> after = splitter.getAfter();
            Rectangle afterArea = after.getVisibleArea();
            // Example: left column at x 0, width 100, right padding 4; right column at x 100, left
            // padding 4. splitterX = 96 and width = 100 + 4 - 96 = 8, centred on the boundary.
            int splitterX = beforeArea.x + beforeArea.width - before.getCellPadding().getRight();
            int width = afterArea.x + after.getCellPadding().getLeft() - splitterX;
            splitter.setBounds(splitterX, 0, width, innerH);
        }
    }

    private void beginResize() {
        //  Switch the model to user-defined widths and fix every column at its current width.
        model.setResizeMode(WidthMode.USER);
        columns.forEach((column) -> column.setViewWidth(column.getVisibleArea().width));
    }


    /** Dragging a splitter resizes the two columns on either side of it, keeping their combined width. */
    private final class ResizeDragListener extends MouseAdapter {

        @NotNull
        private final RowListView<?> leftColumn;

        @NotNull
        private final RowListView<?> rightColumn;

        /** Panel-space origin of the drag, or null while no drag is in progress. */
        private @Nullable2 Point dragStart;

        private int leftStartWidth;

        private int rightStartWidth;

        public ResizeDragListener(@NotNull RowListView<?> leftColumn, @NotNull RowListView<?> rightColumn) {
            this.leftColumn = leftColumn;
            this.rightColumn = rightColumn;
        }

        @Override
        public void mousePressed(MouseEvent event) {
            // Only button 1 starts a drag. Other buttons leave dragStart and the start widths
            // unchanged.
            if (MouseEvent.BUTTON1 != event.getButton()) return;
            leftStartWidth = leftColumn.getVisibleArea().width;
            rightStartWidth = rightColumn.getVisibleArea().width;
            //  Record the drag origin in panel-space so later drag positions can be compared with it.
            dragStart = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), ColumnLayoutPanel.this);
            // Runs after the start widths are read, so those are the widths from before user mode.
            beginResize();
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            if (MouseEvent.BUTTON1 != event.getButton()) return;
            // Cleared only on a button-1 release. A drag needs a preceding button-1 press to set
            // it again.
            dragStart = null;
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            // Ignores drags that did not begin with a button-1 press on this splitter.
            if (dragStart == null) return;
            Preconditions2.requireNonNull(dragStart);
            //  Offset from the drag's start, positive to the right, negative to the left.
            Point dragPos = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), ColumnLayoutPanel.this);
            // Measured in panel space, so the offset does not change as the splitter itself moves
            // during the drag.
            int delta = dragPos.x - dragStart.x;
            //  Clamp between min-width and whatever room is available based on the pair's combined start size — a
            //  drag can shrink one side only by growing the other by the same amount.
            int resultLeft = Utils.clampInt(
                    leftStartWidth + delta,
                    DpiScale.scaleToCellWidth(1.00),
                    leftStartWidth + rightStartWidth - DpiScale.scaleToCellWidth(2.00)
            );
            //  Give the right column the rest so the combined width is preserved.
            int resultRight = leftStartWidth + rightStartWidth - resultLeft;
            // Example: start widths 100 and 80 and a drag of +150. The left width clamps to 180 -
            // scaleToCellWidth(2.00), and the right column gets exactly scaleToCellWidth(2.00), so
            // the pair still totals 180.
            leftColumn.setViewWidth(resultLeft);
            rightColumn.setViewWidth(resultRight);
            //  Notify the model so the layout is refreshed.
            ColumnLayoutPanel.this.model.emitLayout();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // updateArmed converts the point to panel space, so entering the splitter is judged
            // against the whole panel.
            updateArmed(e);
        }

        /** Leaving the splitter disarms only when the cursor is actually outside the whole panel (see
         *  {@link #updateArmed}). */
        @Override
        public void mouseExited(MouseEvent e) {
            updateArmed(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            updateArmed(e);
        }
    }
    /**
     * Keeps the splitters armed while the pointer is anywhere over the panel or its headers.
     */
    private class HoverListener extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent e) {
            updateArmed(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            updateArmed(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            updateArmed(e);
        }
    }
}
