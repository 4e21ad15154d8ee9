package com.alvero.grid;

import com.alvero.ui.DpiScale;
import com.alvero.ui.MouseAdapter2;
import com.alvero.ui.PaintUtils;
import com.alvero.ui.RectangleBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.rx.ObservableValue;
import com.alvero.support.EventDispatch;
import com.alvero.tree.model.RowRange;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * Swing view that lays out one child component per visible row of a ColumnGrid, reuses row cells,
 * and paints tree guide lines. Its preferred height is always 0. The height comes from the
 * viewport because getScrollableTracksViewportHeight always returns true.
 */
public final class RowListView<ElementType> extends JComponent implements Scrollable {

    /**
     * Instances come from create().
     */
    private RowListView() {
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // layoutRow calls add(child) on every pass. Container.addImpl would otherwise remove and
        // re-add a component that is already a child, which changes its index and paint order.
        if (comp.getParent() != this) {
            super.addImpl(comp, constraints, index);
        }
    }

    @NotNull
    public static <T> RowListView<T> create() {
        return new RowListView<>();
    }

    // region Configuration

    @NotNull
    private ViewLayout alignment = ViewLayout.LEFT;

    /**
     * Must be set before the first new cell is created, because getCellFactory throws while it is
     * null.
     */
    @Nullable2
    private Supplier<ElementRenderer<ElementType>> cellFactory;

    /**
     * The model
     */
    @Nullable2
    private ColumnGrid<ElementType> model;

    /**
     * The indent
     */
    private int indent;

    @Nullable2
    private RowHeader selectionModel;

    /**
     * The size strategy.
     */
    @NotNull
    private LayoutOptions sizeStrategy = LayoutOptions.create();

    /**
     * The default of Integer.MAX_VALUE means no width limit.
     */
    @NotNull
    private IntSupplier widthLimit = () -> Integer.MAX_VALUE;

    /**
     * Without showFooter this width only grows across updateRows calls. A row source change resets
     * it to 0.
     */
    @NotNull
    private final ObservableValue<Integer> preferredWidth = ObservableValue.of(0);

    private final ObservableValue<Integer> viewWidth = ObservableValue.of(0);


    @Nullable2
    private JViewport viewport;

    @Nullable2
    private LayerScrollBar scrollHandler;

    @NotNull
    private final PublishSubject<Optional<SortComparator<ElementType>>> selectionSubject = PublishSubject.create();

    @Nullable2
    private SortComparator<ElementType> selected;

    /**
     * Cells on screen, keyed by row index. registerRow allows only one cell per index.
     */
    @NotNull
    private final HashMap<Integer, ElementCell<ElementType>> rowsByIndex = new HashMap<>();

    /**
     * Disarmed cells waiting for reuse. obtainRow takes them from the end.
     */
    @NotNull
    private final ArrayList<ElementCell<ElementType>> recycledRows = new ArrayList<>();

    /**
     * Scaled once, when the view is built.
     */
    @NotNull
    private CellPadding cellPadding = new CellPadding(DpiScale.scale(0.75), DpiScale.scale(0.75));

    @NotNull
    private AsyncTreeTable<ElementType> getRowSource() {
        return getModel().getModel();
    }

    @NotNull
    public RowListView<ElementType> setGuidesVisible(boolean guidesVisible) {
        this.guidesVisible = guidesVisible;
        return this;
    }

    public boolean isGuidesVisible() {
        return guidesVisible;
    }

    /**
     * Off by default, so paintComponent draws nothing until guides are enabled.
     */
    private boolean guidesVisible;

    @NotNull
    public Rectangle getVisibleArea() {
        // Returns the stored rectangle itself, so a caller that changes it changes this view's
        // value.
        return visibleArea;
    }

    public void setVisibleArea(@NotNull Rectangle visibleArea) {
        this.visibleArea = visibleArea;
    }

    @NotNull
    public IntSupplier getWidthLimit() {
        return widthLimit;
    }

    @NotNull
    public RowListView<ElementType> setWidthLimit(@NotNull IntSupplier widthLimit) {
        this.widthLimit = widthLimit;
        return this; // Contract Not Null
    }

    public int getViewportWidth() {
        // Throws while no viewport is set.
        return getViewport().getWidth();
    }

    @NotNull
    public CellPadding getCellPadding() {
        return cellPadding;
    }

    @NotNull
    public RowListView<ElementType> setCellPadding(@NotNull CellPadding cellPadding) {
        this.cellPadding = cellPadding;
        return this; // Contract Not Null
    }

    @NotNull
    public ColumnGrid<ElementType> getModel() {
        // Throws until setModel has run.
        return Preconditions2.requireNonNull(model);
    }

    public void setModel(@NotNull ColumnGrid<ElementType> model) {
        // The model can be set only once. The subscription lasts for the life of this view, and
        // every change to the row source triggers onRowSourceChanged.
        Preconditions2.requireNull(this.model);
        this.model = model;
        this.model.getModelChanges().subscribe(this::onRowSourceChanged);
    }

    @Nullable2
    public RowHeader getSelectionModel() {
        return selectionModel;
    }

    @NotNull
    public RowListView<ElementType> setSelectionModel(@NotNull RowHeader selectionModel) {
        // The selection model can be set only once, and it is told about this view before being
        // stored.
        Preconditions2.requireNull(this.selectionModel);
        selectionModel.setRow(this);
        this.selectionModel = selectionModel;
        return this; // Contract Not Null
    }

    @NotNull
    public JViewport getViewport() {
        return Preconditions2.requireNonNull(viewport);
    }

    public void setViewport(@NotNull JViewport viewport) {
        this.viewport = viewport;
    }

    @NotNull
    public LayerScrollBar getScrollHandler() {
        return Preconditions2.requireNonNull(scrollHandler);
    }

    public void setScrollHandler(@NotNull LayerScrollBar scrollHandler) {
        this.scrollHandler = scrollHandler;
    }

    public int getIndent() {
        return indent;
    }

    @NotNull
    public RowListView<ElementType> setIndent(int indent) {
        // Negative indents are rejected.
        this.indent = Preconditions2.requireNonNegative(indent);
        return this; // Contract Not Null
    }

    /**
     * Return the size strategy.
     *
     * @return the size strategy.
     */
    @NotNull
    public LayoutOptions getSizeStrategy() {
        return sizeStrategy;
    }

    /**
     * Sets the size strategy.
     *
     * @param sizeStrategy the size strategy.
     */
    @NotNull
    public RowListView<ElementType> setSizeStrategy(@NotNull LayoutOptions sizeStrategy) {
        this.sizeStrategy = sizeStrategy;
        return this; // Contract Not Null
    }

    @NotNull
    public Observable<Integer> preferredWidthStream() {
        return preferredWidth;
    }

    public int getPreferredWidth() {
        return preferredWidth.get();
    }

    /**
     * Bind to the preferred width size.
     *
     * @param width preferred width of all child nodes.
     */
    public void setPreferredWidth(int width) {
        preferredWidth.setValueIfChanged(width);
    }

    @NotNull
    public Observable<Integer> viewWidthStream() {
        return viewWidth;
    }

    public int getViewWidth() {
        return viewWidth.get();
    }

    /**
     * Bind to the viewWidth size.
     *
     * @param viewWidth the view width.
     */
    public void setViewWidth(int viewWidth) {
        this.viewWidth.setValueIfChanged(viewWidth);
    }

    /**
     * @return the alignment.
     */
    @NotNull
    public ViewLayout getAlignment() {
        return alignment;
    }

    /**
     * Sets the alignment.
     *
     * @param alignment the alignment.
     */
    @NotNull
    public RowListView<ElementType> setAlignment(@NotNull ViewLayout alignment) {
        this.alignment = alignment;
        return this; // Contract Not Null
    }

    /**
     * Return the stream of optional sort comparator changes.
     *
     * @return the sort comparator changes.
     */

    @NotNull
    public Observable<Optional<SortComparator<ElementType>>> selectionChanges() {
        return selectionSubject;
    }


    /**
     * Return the sort comparator.
     *
     * @return the sort comparator.
     */

    @Nullable2
    public SortComparator<ElementType> getSelected() {
        return selected;
    }

    /**
     * Sets the sort comparator.
     *
     * @param sortComparator the sort comparator.
     */
    @NotNull
    public RowListView<ElementType> setSelected(@Nullable2 SortComparator<ElementType> sortComparator) {
        // Emits only on a real change. A null comparator is emitted as Optional.empty().
        if (!Objects.equals(selected, sortComparator)) {
            selected = sortComparator;
            selectionSubject.onNext(Optional.ofNullable(sortComparator));
        }
        return this; // Contract Not Null
    }


    // endregion

    @NotNull
    private Rectangle visibleArea = new Rectangle();

    // region Behaviour

    private void onRowSourceChanged(@NotNull AsyncTreeTable<ElementType> rowSource) {
        // Request for new arrangement of rows.
        preferredWidth.setValueIfChanged(0);
        // An empty range marks every cell as not expanded, so the next updateRows lays out every
        // row again. Resetting the width to 0 first lets the width shrink after a source change.
        releaseRows(RowRange.empty());
        revalidate();
        repaint();
    }

    @NotNull
    public Supplier<ElementRenderer<ElementType>> getCellFactory() {
        return Preconditions2.requireNonNull(cellFactory);
    }

    @NotNull
    public RowListView<ElementType> setCellFactory(@Nullable2 Supplier<ElementRenderer<ElementType>> cellFactory) {
        this.cellFactory = cellFactory;
        return this; // Contract Not Null
    }

    /**
     * Must be called off the event thread. The order matters. releaseRows marks the cells outside
     * the range. obtainRow takes kept cells out of the map, so registerRow does not see a
     * duplicate. removeStaleRows then recycles whatever was not claimed, and the width is measured
     * over the kept rows only.
     */
    @Guarded
    public void updateRows(@NotNull RowRange renderedRows) {
        Preconditions2.assertOnEventThread();
        // Release rows outside of rendering interval.
        releaseRows(renderedRows);
        // Indexed by row index, so the rendered range must lie within this list.
        List<Node<ElementType>> windowRows = getRowSource().getRows();
        for (int idx = renderedRows.start(); idx < renderedRows.end(); idx++) {
            ElementCell<ElementType> row = obtainRow(idx);
            // A cell that is still expanded already shows its row, so it is not laid out again.
            if (!row.isExpanded()) {
                Node<ElementType> item = windowRows.get(idx);
                layoutRow(row.setModel(item));
            }
            // Every cell in the range is registered, whether it was kept, reused or newly created.
            registerRow(row);
        }
        // Clears any stale rows immediately.
        removeStaleRows();
        // Recalculate preferred width.
        updatePreferredWidth();
    }

    // Synchronous!!
    @Override
    public void doLayout() {
        // Adjust row width after new size.
        if (alignment.isFilled() || alignment.isRight()) {
            // Only FILLED and RIGHT depend on this component's width, so LEFT and TREE rows do not
            // need a new layout after a resize.
            rowsByIndex.values().forEach(this::layoutRow);
        }
    }

    /**
     * Positions the arrow and the rendered component of one cell, replacing whatever the cell
     * showed before.
     */
    private void layoutRow(@NotNull ElementCell<ElementType> row) {
        // Marked expanded so the next updateRows skips the cell and removeStaleRows keeps it.
        row.setExpanded(true);
        Node<ElementType> item = row.getModel();
        ViewLayout alignment = getAlignment();
        boolean isTree = alignment.isTree();
        int rowHeight = getModel().getRowHeight();
        // With an indent unit of 16, a node at level 2 starts its arrow box at 32 - halfInset. Its
        // content starts at 32 + arrowSize + halfInset.
        int xOffset = isTree ? indentFor(item) : 0;
        // For example, row 10 with a row height of 20 starts at y = 200.
        int yOffset = row.getIndex() * rowHeight;
        Rectangle bounds = new Rectangle();
        RectangleBuilder builder = new RectangleBuilder();
        AsyncTreeTable<ElementType> rowsSource = getRowSource();

        ExpandArrow state = row.getState();
        if (isTree) {
            boolean wasVisible = state.isVisible();
            if (wasVisible) {
                // The old arrow bounds are captured before setBounds, so the vacated area can be
                // repainted.
                state.getBounds(bounds);
            }
            int arrowSize = state.getArrowSize();
            // The arrow box spans arrowSize plus halfInset on each side.
            builder.withX(xOffset - GridStyle.DEFAULT.halfInset).withY(yOffset).withWidth(arrowSize + GridStyle.DEFAULT.halfInset * 2).withHeight(rowHeight);
            // The old arrow area is repainted only when the box moved, so no stale pixels are left
            // behind.
            if (wasVisible && !bounds.equals(builder)) {
                repaint(bounds);
            }

            // Content starts after the arrow.
            xOffset += arrowSize + GridStyle.DEFAULT.halfInset;

            // A non-null tag is the cached leaf flag. Null means it is still unknown, so the row
            // is shown as a leaf until evaluateFilter finishes.
            Boolean state1 = item.getTag();
            if (state1 != null) {
                applyToggleState(state1, item, state);
            } else {
                // Captured so the callback can tell whether the cell still shows this value.
                Object currentItem = row.getValue();
                // Initial state.
                applyToggleState(true, item, state);
                // Async resolving.
                CompletableFuture<Boolean> cf = rowsSource.evaluateFilter(item);
                cf.thenAcceptAsync(leaf -> {
                    // The result is applied on the event dispatch path, and only if the cell still
                    // shows the same value. A cell that was recycled in the meantime keeps its new
                    // state.
                    if (row.getValue() == currentItem && !cf.isCompletedExceptionally()) {
                        applyToggleState(leaf, item, state);
                    }
                }, EventDispatch::runLater);
                // Stored so that releaseRows can clear it when the row leaves the range.
                row.setPendingTask(cf);
            }

            state.setBounds(builder);
            state.setVisible(true);
            state.repaint();
        } else {
            state.setVisible(false);
        }

        // Apply renderer every time (reused cells).
        ElementRenderer<ElementType> renderer = row.setNode(rowsSource).getRenderer();
        JComponent child = renderer.render(row);
        // prev is read before setComponent replaces it.
        JComponent prev = row.peekComponent();
        row.setComponent(child);
        // For a component that is already a child, addImpl does nothing, so its index and paint
        // order stay.
        add(child);

        // The earlier component is detached only when it differs from the new one. Otherwise the
        // component just added would be removed again.
        if (prev != child) {
            SwingUtils.removeFromParent(prev);
        }
        boolean wasVisible = child.isVisible();
        if (wasVisible) {
            // The old bounds are kept so the vacated area can be repainted below.
            child.getBounds(bounds);
        }
        // For TREE, xOffset already includes the arrow, so content starts to the right of it.
        switch (alignment) {
            case LEFT:
            case TREE:
                // We use preferred sized component.
                builder.withX(xOffset).withWidth(child.getPreferredSize().width);
                break;
            case FILLED:
                // Span right edge relative to list-layer.
                builder.withX(xOffset).withWidth(getWidth() - xOffset);
                break;
            case RIGHT:
                // Span right edge relative to list-layer.
                Dimension childPreferredSize = child.getPreferredSize();
                // RIGHT ignores the indent. With a width of 400 and a preferred width of 120, the
                // child gets x = 280.
                builder.withX(getWidth() - childPreferredSize.width).withWidth(childPreferredSize.width);
                break;
        }
        // Y and height are the same for every alignment.
        builder.withY(yOffset).withHeight(rowHeight);
        // Apply bounds.
        child.setBounds(builder);
        child.setVisible(true);
        child.revalidate();
        child.repaint();
        // Repaints the area the child used to cover when its bounds changed.
        if (wasVisible && !bounds.equals(builder)) {
            repaint(bounds);
        }
    }

    private static <ElementType> void applyToggleState(boolean leaf, Node<ElementType> item, ExpandArrow state) {
        // A leaf wins over the expanded flag. Otherwise the arrow follows item.isExpanded().
        state.setState(leaf ? ExpandArrow.ExpandState.LEAF : item.isExpanded() ? ExpandArrow.ExpandState.EXPANDED : ExpandArrow.ExpandState.COLLAPSED);
    }

    /**
     * With showFooter the width starts from 0, so it can shrink to the visible rows. Otherwise it
     * never drops below the current value.
     */
    public void updatePreferredWidth() {
        // Calculate preferred width.
        int preferredWidth = sizeStrategy.isShowFooter() ? 0 : this.preferredWidth.get();
        for (ElementCell<ElementType> row : rowsByIndex.values()) {
            JComponent child = row.getComponent();
            // In a tree the indent counts toward the width, so the right edge is used. Otherwise
            // only the child's own width counts.
            int childrenWidth = (alignment.isTree()) ? (child.getX() + child.getWidth()) : child.getWidth();
            preferredWidth = Math.max(childrenWidth, preferredWidth);
        }
        this.preferredWidth.setValueIfChanged(preferredWidth);
    }

    /**
     * Called from the arrow's click listener. The node's flag is changed only through
     * applyRowSort.
     */
    private void toggleRow(@NotNull ElementCell<ElementType> cellRenderer) {
        Node<ElementType> item = cellRenderer.getModel();
        boolean nextState = !item.isExpanded();
        // Flips the node's expanded state through the model. The arrow is updated later via
        // refreshRow.
        getModel().applyRowSort(item, nextState);
    }

    public void refreshRow(@NotNull Node<ElementType> item) {
        // Rows that are not currently rendered are ignored.
        ElementCell<ElementType> cell = rowsByIndex.get(item.getIndex());
        if (cell != null) {
            ExpandArrow state = cell.getState();
            // Only the arrow's expanded flag changes, and the row is not laid out again.
            state.setExpanded(item.isExpanded());
        }
    }

    /**
     * @return the preferred width with zero height.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(preferredWidth.get(), 0);
    }

    /**
     * @return the preferred size of the viewport for a view component.
     */
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // The same step applies to both orientations and to block scrolling.
        return GridStyle.DEFAULT.unitInset;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return GridStyle.DEFAULT.unitInset;
    }

    /**
     * @return true if the Scrollable viewport should force the Scrollable's width to match its own.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // FILLED rows span the full width, so the view matches the viewport width and never
        // scrolls horizontally.
        return alignment.isFilled();
    }

    /**
     * @return true if the Scrollable viewport should force the Scrollable's height to match its own.
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }

    // Synchronous, guarded but idempotent
    private void releaseRows(@NotNull RowRange renderedRows) {
        // Mark rows to be removed from ui.
        for (ElementCell<ElementType> cell : rowsByIndex.values()) {
            int index = cell.getIndex();
            // The range is half-open, [start, end). Marked cells stay in the map until
            // removeStaleRows runs.
            if (index < renderedRows.start() || index >= renderedRows.end()) {
                // Remove row beyond range.
                cell.setExpanded(false).setPendingTask(null);
            }
        }
    }

    // Synchronous, guarded but idempotent
    public void removeStaleRows() {
        // Entries are removed through the iterator, so the walk over the map values can continue.
        for (Iterator<ElementCell<ElementType>> iterator = rowsByIndex.values().iterator(); iterator.hasNext(); ) {
            ElementCell<ElementType> cell = iterator.next();
            if (!cell.isExpanded()) {
                // Remove from parent immediately to prevent painting.
                iterator.remove();
                // The component is hidden, not removed from this view. layoutRow shows it again
                // when the cell is reused.
                cell.getComponent().setVisible(false);
                cell.getState().setVisible(false);
                recycledRows.add(cell.disarm());
            }
        }
    }

    // Synchronous, guarded but idempotent
    @NotNull
    private ElementCell<ElementType> obtainRow(int idx) {
        // Use cell which already contains model.
        ElementCell<ElementType> cell = rowsByIndex.remove(idx);
        if (cell != null) {
            return cell;
        }

        // Try to reuse a released cell.
        int cellsLastIdx = recycledRows.size();
        // Takes the last recycled cell, so removal from the ArrayList is O(1).
        ElementCell<ElementType> cell1 = cellsLastIdx > 0 ? recycledRows.remove(cellsLastIdx - 1) : null;
        if (cell1 != null) {
            // A reused cell is armed again before it is handed out.
            ElementCell<ElementType> armCell = cell1.arm();
            return armCell;
        }

        // Otherwise create new cell.
        ElementCell<ElementType> created = new ElementCell<ElementType>().setRenderer(getCellFactory().get()).arm();
        ExpandArrow state = created.getState();
        // Hidden until layoutRow places it.
        state.setVisible(false);
        // The arrow is added once per new cell. The listener captures the cell itself, so a click
        // toggles whatever node the cell holds at that moment.
        add(state);
        state.addMouseListener(new MouseAdapter2() {
            @Override
            public void onLeftClick(@NotNull MouseEvent evt) {
                toggleRow(created);
            }
        });
        return created;
    }

    // Synchronous, guarded but idempotent, but only supported for newly created cell.
    public void registerRow(@NotNull ElementCell<ElementType> cell) {
        // Only expanded cells can be registered. A second cell for the same index throws.
        Preconditions2.requireTrue(cell.isExpanded());
        ElementCell<ElementType> prev = rowsByIndex.put(cell.getIndex(), cell);
        if (prev != null) {
            // By the time this throws, put has already replaced the earlier cell in the map.
            throw new RuntimeException("idx=" + cell.getIndex());
        }
    }

    // endregion

    // region Painting

    private void paintGuides(Graphics g) {
        if (!isGuidesVisible()) {
            return;
        }
        // Uses a snapshot so that painting works on a fixed list of rows.
        List<Node<ElementType>> rows = getRowSource().getRowsSnapshot();
        Graphics2D graphics = (Graphics2D) g;
        graphics.setColor(GridStyle.DEFAULT.defaultStyle);
        paintConnectors(graphics, rows, graphics.getClipBounds());
    }


    private static int indentFor(@NotNull Node<?> item) {
        // For example, with a thickBorder of 16, a node at level 2 is indented by 32.
        return item.getLevel() * GridStyle.DEFAULT.thickBorder;
    }

    private void paintConnectors(Graphics2D g2d, List<? extends Node<ElementType>> nodes, Rectangle clip) {
        // An empty sibling list draws nothing.
        if (nodes.isEmpty()) {
            return;
        }
        Node<ElementType> firstNode = nodes.getFirst();
        Node<ElementType> lastNode = nodes.getLast();
        Rectangle bounds = new Rectangle();
        int clipY = clip.y;
        int clipBottom = clip.y + clip.height;
        ColumnGrid<ElementType> table = getModel();
        // Find boundaries for lines.
        int yOffset = table.fillRowBounds(firstNode.getIndex(), bounds).y;
        // Need to paint?
        boolean yInBounds = yOffset <= clipBottom && table.rowBounds(lastNode.getIndex()).y >= clipY;
        // The guide runs 5 pixels to the right of the level's indent, and this offset is not DPI
        // scaled.
        int xOffset = indentFor(firstNode) + 5;
        boolean xInBounds = clip.x <= xOffset && xOffset <= clip.x + clip.width;
        // This level's guide is drawn only when the span from the first row's top to the last
        // row's top meets the clip vertically and the line's x lies within it.
        if (yInBounds && xInBounds) {
            int nextOffset;
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                Node<ElementType> node = nodes.get(i);
                table.fillRowBounds(node.getIndex(), bounds);
                // A true tag marks a leaf. Its segment ends at the row's middle, with a stub from
                // x + 2 to x + 7.
                if (node.getTag() == Boolean.TRUE) {
                    // Paint bullet end.
                    nextOffset = bounds.y + bounds.height / 2;
                    PaintUtils.drawDottedVertical(g2d, xOffset, yOffset, nextOffset);
                    yOffset = nextOffset;
                    PaintUtils.drawDottedHorizontal(g2d, xOffset + 2, nextOffset, xOffset + 7);
                } else {
                    if (i != 0) {
                        // Paint first turning point.
                        nextOffset = bounds.y + bounds.height / 4;
                        // For a row at y = 100 with height 20, the line reaches 105 here, and the
                        // next segment runs from 115 to 120.
                        PaintUtils.drawDottedVertical(g2d, xOffset, yOffset, nextOffset);
                    }
                    if (i != size - 1) {
                        // Paint second turning point.
                        nextOffset = bounds.y + bounds.height;
                        PaintUtils.drawDottedVertical(g2d, xOffset, nextOffset - bounds.height / 4, nextOffset);
                        yOffset = nextOffset - bounds.height / 4;
                    }
                }
                // Deep.
                if (node.isExpanded()) {
                    // Children are drawn one level deeper, and each child list gets its own line.
                    paintConnectors(g2d, node.getChildren(), clip);
                }
            }
        } else {
            // Children sit at deeper indents and may still meet the clip, so expanded nodes are
            // visited even when this level is skipped.
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                Node<ElementType> node = nodes.get(i);
                if (node.isExpanded()) {
                    paintConnectors(g2d, node.getChildren(), clip);
                }
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Rows are child components that paint themselves, so only the guide lines are drawn here.
        paintGuides(g);
    }

    // endregion
}
