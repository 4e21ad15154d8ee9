/*
 * Shows one column of a virtualized tree as a Swing component. Each row is a CellValue that holds
 * an expand icon and a rendered child component. A caller passes a RowRange to updateRows. Rows
 * outside that range are marked invalid, rows inside it are reused or taken from a recycle pool
 * and laid out, and the invalid leftovers go back to the pool. The column's content width is kept
 * in an observable that follows the row components and drives the preferred size. Icon clicks send
 * expansion requests to the model, and painting draws only the dotted connector lines, since the
 * rows paint themselves as child components.
 */
package com.alvero.tree.model;

import com.alvero.rx.ValueSubject;
import com.alvero.ui.Dimens;
import com.alvero.ui.MouseClickAdapter;
import com.alvero.ui.MutableRect;
import com.alvero.ui.Painting;
import com.alvero.grid.CellPadding;
import com.alvero.ui.ComponentUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.ThreadAsserts;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both the Scrollable implementation and the layout read the alignment mode. LEFT and TREE rows
 * keep their preferred width. FILLED rows stretch to the column width, and RIGHT rows are pushed
 * against the right edge.
 */
public final class TreeBuilder<ElementType> extends JComponent implements Scrollable {
    @NotNull
    private NodeViewMode alignment = NodeViewMode.LEFT;
    @NotNull
    private NodeSorter sizePolicy = NodeSorter.NONE;
    @NotNull
    private IntSupplier widthLimit = () -> Integer.MAX_VALUE;

    @NotNull
    private final ValueSubject<Integer> contentWidth = ValueSubject.of(0);
    @Nullable
    private ColumnHeading controller;

    /**
     * A ValueSubject, so subscribers to getScrollOffsetStream see each update; setWidth writes
     * into this same value.
     */
    private final ValueSubject<Integer> scrollOffset = ValueSubject.of(0);
    @Nullable
    private HorizontalScrollThumb rowLayout;
    private int indent;
    @Nullable
    private JViewport viewport;
    // Emits Optional because the selection may be null.
    @NotNull
    private final PublishSubject<Optional<ColumnFactory<ElementType>>> selectionSubject = PublishSubject.create();
    @Nullable
    private ColumnFactory<ElementType> selection;
    @Nullable
    private NodeTree<ElementType> model;

    // Caching

    @Nullable
    private Supplier<CellRenderer<ElementType>> rendererSupplier;
    @NotNull
    private final HashMap<Integer, CellValue<ElementType>> rowsByIndex = new HashMap<>();
    @NotNull
    private final ArrayList<CellValue<ElementType>> recycledRows = new ArrayList<>();
    @NotNull
    private CellPadding padding = new CellPadding(Dimens.scaled(3d / 4d), Dimens.scaled(3d / 4d));
    @NotNull
    private Rectangle visibleArea = new Rectangle();
    private boolean linesVisible;

    @NotNull
    public static <T> TreeBuilder<T> create() {
        return new TreeBuilder<>();
    }

    private TreeBuilder() {
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (comp.getParent() != this) {
            super.addImpl(comp, constraints, index);
        }
    }

    // Accessing / Reading

    @NotNull
    private FilteredTreeModel<ElementType> getDataSet() {
        // Throws NullPointerException through getModel when no model has been set.
        return getModel().getModel();
    }

    public boolean isLinesVisible() {
        return this.linesVisible;
    }

    @NotNull
    public TreeBuilder<ElementType> setLinesVisible(boolean linesVisible) {
        this.linesVisible = linesVisible;
        return this;
    }

    @NotNull
    public Rectangle getVisibleArea() {
        return this.visibleArea;
    }

    public void setVisibleArea(@NotNull Rectangle visibleRect) {
        this.visibleArea = visibleRect;
    }

    @NotNull
    public IntSupplier getWidthLimit() {
        return this.widthLimit;
    }

    @NotNull
    public TreeBuilder<ElementType> setWidthLimit(@NotNull IntSupplier widthLimit) {
        this.widthLimit = widthLimit;
        return this;
    }

    /**
     *
     * @return current width of the scrolling viewport.
     */
    public int getViewportWidth() {
        // Fails with NullPointerException if setViewport was never called.
        return getViewport().getWidth();
    }

    @NotNull
    public CellPadding getPadding() {
        return this.padding;
    }

    @NotNull
    public TreeBuilder<ElementType> setPadding(@NotNull CellPadding padding) {
        this.padding = padding;
        return this;
    }

    @NotNull
    public NodeTree<ElementType> getModel() {
        // Model, controller, viewport, row layout and renderer supplier getters all use
        // requireNonNull, so each must be set before the code that reads it runs.
        return Objects.requireNonNull(this.model);
    }

    public void setModel(@NotNull NodeTree<ElementType> model) {
        // The model may be set only once; a second call reaches Checks.fail() before the
        // subscription below would be added again.
        if(this.model != null) {
            Checks.fail();
        }
        this.model = model;
        // Every data change from the model now runs onDataChanged, which drops the cached layout.
        this.model.getModelChanges().subscribe(this::onDataChanged);
    }

    @NotNull
    public ColumnHeading getController() {
        return Objects.requireNonNull(this.controller);
    }

    @NotNull
    public TreeBuilder<ElementType> setController(@NotNull ColumnHeading controller) {
        // Gives the heading a back-reference to this column before storing it.
        controller.setColumn(this);
        this.controller = controller;
        return this;
    }

    @NotNull
    public JViewport getViewport() {
        return Objects.requireNonNull(this.viewport);
    }

    public void setViewport(@NotNull JViewport viewport) {
        this.viewport = viewport;
    }

    @NotNull
    public HorizontalScrollThumb getRowLayout() {
        return Objects.requireNonNull(this.rowLayout);
    }

    public void setRowLayout(@NotNull HorizontalScrollThumb rowLayout) {
        this.rowLayout = rowLayout;
    }

    public int getIndent() {
        return this.indent;
    }

    @NotNull
    public TreeBuilder<ElementType> setIndent(int indent) {
        // Negative indents are rejected through Checks.fail().
        if(indent < 0) {
            Checks.fail();
        }
        this.indent = indent;
        return this;
    }

    @NotNull
    public NodeSorter getSizePolicy() {
        return this.sizePolicy;
    }

    @NotNull
    public TreeBuilder<ElementType> setSizePolicy(@NotNull NodeSorter sizePolicy) {
        this.sizePolicy = sizePolicy;
        return this;
    }

    /**
     *
     * @return A stream of the content width of this column.
     */
    @NotNull
    public Observable<Integer> getContentWidthStream() {
        return this.contentWidth;
    }

    public int getContentWidth() {
        return this.contentWidth.get();
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth.update(contentWidth);
    }

    /**
     *
     * @return A stream of scroll offsets of this column.
     */
    @NotNull
    public Observable<Integer> getScrollOffsetStream() {
        return this.scrollOffset;
    }

    public int getScrollOffset() {
        return this.scrollOffset.get();
    }

    /** The width a user gave the column; the layout reads it as the scroll offset in USER mode. */
    public void setWidth(int width) { setScrollOffset(width); }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset.update(scrollOffset);
    }

    @NotNull
    public NodeViewMode getAlignment() {
        return this.alignment;
    }

    @NotNull
    public TreeBuilder<ElementType> setAlignment(@NotNull NodeViewMode alignment) {
        this.alignment = alignment;
        return this;
    }

    @NotNull
    public Observable<Optional<ColumnFactory<ElementType>>> getSelectionStream() {
        return this.selectionSubject;
    }

    @Nullable
    public ColumnFactory<ElementType> getColumnFactory() { return getSelection(); }

    public ColumnHeading getHeader() { return getController(); }

    @Nullable
    public ColumnFactory<ElementType> getSelection() {
        return this.selection;
    }

    @NotNull
    public TreeBuilder<ElementType> setSelection(@Nullable ColumnFactory<ElementType> selection) {
        // Equal selections emit nothing, so subscribers see only real changes; a null selection is
        // emitted as Optional.empty().
        if(!Objects.equals(this.selection, selection)) {
            this.selection = selection;
            this.selectionSubject.onNext(Optional.ofNullable(selection));
        }
        return this;
    }

    /**
     * Called when new tree data is set.
     */
    private void onDataChanged(@NotNull FilteredTreeModel<ElementType> dataSet) {
        // Cleanup previously loaded content:
        this.contentWidth.update(0);
        // The range is empty, so no cached row counts as inside it and all are marked invalid;
        // they stay in the map until the next updateRows recycles them.
        releaseRowsOutside(RowRange.empty());
        revalidate();
        repaint();
    }

    @NotNull
    public Supplier<CellRenderer<ElementType>> getRendererSupplier() {
        return Objects.requireNonNull(rendererSupplier);
    }

    @NotNull
    public TreeBuilder<ElementType> setRendererSupplier(@Nullable Supplier<CellRenderer<ElementType>> rendererSupplier) {
        this.rendererSupplier = rendererSupplier;
        return this;
    }

    // Functioning


    public void updateRows(@NotNull RowRange range) {
        // Rows are Swing children, so all row work has to run on the event dispatch thread.
        ThreadAsserts.assertOnEdt();

        // Marking rows outside the range first lets the loop reuse rows that are still inside it
        // without laying them out again.
        releaseRowsOutside(range);

        List<? extends TreeNode<ElementType>> dataList = getDataSet().getRows();
        // For example, with rows 5..15 cached and range 10..20, rows 10..15 are still valid and
        // skip layout, rows 16..19 come from the pool or are new, and rows 5..9 are recycled after
        // the loop.
        for(int i = range.start(); i < range.end(); i++) {
            // obtainRow removes the row from the map, so registerRow can put it back without
            // hitting the duplicate check.
            CellValue<ElementType> view = obtainRow(i);
            if(!view.isValid()) {
                TreeNode<ElementType> data = dataList.get(i);
                layoutRow(view.setSource(data));
            }
            registerRow(view);
        }

        // Rows that were marked invalid and not re-registered are hidden and returned to the pool
        // here.
        recycleInvalidRows();

        updateContentWidth();
    }

    @Override
    public void doLayout() {
        // Only FILLED and RIGHT bounds depend on getWidth(), so only those modes need a fresh
        // layout when the column is resized.
        if(alignment.isFilled() || alignment.isRight()) {
            rowsByIndex.values().stream().filter(CellValue::isValid).forEach(this::layoutRow);
        }
    }

    /**
     * Lays out the expand icon and the rendered component of a row.
     */
    private void layoutRow(@NotNull CellValue<ElementType> cellValue) {
        // Marked valid before any work, so doLayout and updateRows treat the row as laid out from
        // here on.
        cellValue.setValid(true);
        TreeNode<ElementType> data = cellValue.getSource();

        NodeViewMode alignment = getAlignment();
        boolean isTree = alignment.isTree();

        int rowHeight = getModel().getRowHeight();

        // Tree indent is level times the thumb width, so a level-2 node starts at twice that
        // width; rows outside tree mode start at x 0.
        int indentRoot = isTree ? computeIndent(data) : 0;
        // The row index times the row height gives the top edge, so index 3 with a row height of
        // 20 sits at y 60.
        int indentY = cellValue.size() * rowHeight;
        Rectangle oldTreeIconBounds = new Rectangle();
        MutableRect treeIconBounds = new MutableRect();

        FilteredTreeModel<ElementType> dataSet = this.getDataSet();
        ExpandIcon icon = cellValue.getHolder();
        if(isTree) {
            boolean treeIconVisible = icon.isVisible();
            if(treeIconVisible) {
                icon.getBounds(oldTreeIconBounds);
            }
            int iconSize = icon.getIconSize();
            // The icon box reaches halfGap to the left of the indent and is iconSize plus two
            // halfGaps wide, which gives a wider click area.
            treeIconBounds.withX(indentRoot - ScrollStyles.DEFAULT.halfGap).withY(indentY).withWidth(iconSize + ScrollStyles.DEFAULT.halfGap * 2).withHeight(rowHeight);
            // If the icon moved, its old area is repainted so no stale pixels stay behind.
            if(treeIconVisible && !oldTreeIconBounds.equals(treeIconBounds)) {
                repaint(oldTreeIconBounds);
            }
            // The component starts right after the icon and one halfGap of spacing.
            indentRoot += iconSize + ScrollStyles.DEFAULT.halfGap;

            Boolean filterResult = data.getFilterResult();
            if(filterResult != null) {
                // A true filter result is shown as a leaf, which hides the expand arrow; false
                // shows EXPANDED or COLLAPSED according to the node.
                applyExpansionState(filterResult, data, icon);
            } else {
                ElementType expectedElement = cellValue.getElement();
                // Make sure to hide the expand icon while filter result is unknown.
                applyExpansionState(true, data, icon);
                // The result arrives asynchronously and is applied on the event dispatch thread
                // through runOnEdtLater as the executor.
                CompletableFuture<Boolean> future = dataSet.testNode(data);
                future.thenAcceptAsync((testResult) -> {
                    // Element might be changed by now:
                    if((cellValue.getElement() != expectedElement) || future.isCompletedExceptionally()) {
                        return;
                    }
                    applyExpansionState(testResult, data, icon);
                }, EventDispatch::runOnEdtLater);
                // releaseRowsOutside clears this stored future when the row leaves the range.
                cellValue.setPendingFuture(future);
            }

            // Update icon bounds:
            icon.setBounds(treeIconBounds);
            icon.setVisible(true);
            icon.repaint();

        } else {
            icon.setVisible(false);
        }

        // Update component:
        CellValue<ElementType> attachedView = cellValue.setHeader(dataSet);
        CellRenderer<ElementType> renderer = attachedView.getRenderer();

        JComponent newComponent = renderer.render(cellValue);
        JComponent oldComponent = cellValue.getComponent();
        cellValue.setComponent(newComponent);
        // Repeated adds are ignored for components already parented here, because of addImpl.
        add(newComponent);

        // When the renderer produced a different component, the old one is detached so it stops
        // painting in this column.
        if(oldComponent != null && oldComponent != newComponent) {
            ComponentUtils.removeFromParent(oldComponent);
        }

        Rectangle oldComponentBounds = new Rectangle();
        boolean oldComponentVisible = newComponent.isVisible();
        if(oldComponentVisible) {
            newComponent.getBounds(oldComponentBounds);
        }

        switch(alignment) {
            case LEFT:
            case TREE:
                // treeIconBounds is reused here as the component's bounds; x and width are set per
                // mode, and y and height are set after the switch.
                treeIconBounds.withX(indentRoot).withWidth(newComponent.getPreferredSize().width);
                break;
            case FILLED:
                treeIconBounds.withX(indentRoot).withWidth(getWidth() - indentRoot);
                break;
            case RIGHT: {
                Dimension cellViewSize = newComponent.getPreferredSize();
                // Right-aligned: for a column width of 300 and a preferred width of 120, x is 180.
                treeIconBounds.withX(getWidth() - cellViewSize.width).withWidth(cellViewSize.width);
                break;
            }
        }
        treeIconBounds.withY(indentY).withHeight(rowHeight);

        newComponent.setBounds(treeIconBounds);
        newComponent.setVisible(true);
        newComponent.revalidate();
        newComponent.repaint();

        // The old component area is repainted when the bounds changed, to clear what was drawn
        // there before.
        if(oldComponentVisible && !oldComponentBounds.equals(treeIconBounds)) {
            repaint(oldComponentBounds);
        }
    }

    private static <ElementType> void applyExpansionState(boolean isLeaf, TreeNode<ElementType> data, ExpandIcon expandIcon) {
        // The first argument decides leaf status; only non-leaves read the node's expanded flag.
        ExpandIcon.ExpandState state = isLeaf ? ExpandIcon.ExpandState.LEAF : (data.isExpanded() ? ExpandIcon.ExpandState.EXPANDED : ExpandIcon.ExpandState.COLLAPSED);
        expandIcon.setState(state);
    }

    /**
     * Computes the width of the column's content from the components of the attached rows.
     */
    public void onSortApplied() { updateContentWidth(); }

    public void updateContentWidth() {
        // Shrinkable policies start from 0 and can get narrower; other policies start from the
        // current value, so the width only grows.
        int contentWidth = sizePolicy.isShrinkable() ? 0 : this.contentWidth.get();
        for(CellValue<ElementType> cell : rowsByIndex.values()) {
            JComponent cellComponent = cell.requireComponent();
            // In tree mode the right edge counts, so a component at x 40 with width 100 gives 140;
            // other modes count only the width, 100.
            contentWidth = Math.max(alignment.isTree() ? (cellComponent.getX() + cellComponent.getWidth()) : cellComponent.getWidth(), contentWidth);
        }
        this.contentWidth.update(contentWidth);
    }

    private void toggleExpanded(@NotNull CellValue<ElementType> cellValue) {
        TreeNode<ElementType> data = cellValue.getSource();
        // Requests the opposite of the node's current expanded state; the model does the change
        // asynchronously.
        boolean nextExpandState = !data.isExpanded();
        getModel().activateRowAsync(data, nextExpandState);
    }

    public void updateRowExpanded(@NotNull TreeNode<ElementType> data) {
        // The row may already have been released.
        CellValue<ElementType> cellValue = rowsByIndex.get(data.getIndex());
        if(cellValue != null) {
            cellValue.getHolder().animateExpansion(data.isExpanded());
        }
    }

    @Override
    public Dimension getPreferredSize() {
        int contentWidth = this.contentWidth.get();
        // Height is 0 because getScrollableTracksViewportHeight returns true, so the height
        // follows the viewport.
        return new Dimension(contentWidth, 0);
    }

    // Scrolling:

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Unit and block scrolling both move by the same fullGap, in either orientation or
        // direction.
        return ScrollStyles.DEFAULT.fullGap;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return ScrollStyles.DEFAULT.fullGap;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Only FILLED rows stretch, so only that mode makes the column track the viewport width.
        return alignment.isFilled();
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }

    // Row recycling

    private void releaseRowsOutside(@NotNull RowRange range) {
        for(CellValue<ElementType> row : rowsByIndex.values()) {
            int index = row.size();
            if((index < range.start()) || (index >= range.end())) {
                // Rows are only marked here; they are hidden and pooled later in
                // recycleInvalidRows. The pending future is cleared so its late result is not tied
                // to the row.
                row.setValid(false).setPendingFuture(null);
            }
        }
    }

    public void recycleInvalidRows() {
        Iterator<CellValue<ElementType>> rowIter = rowsByIndex.values().iterator();
        while(rowIter.hasNext()) {
            CellValue<ElementType> row = rowIter.next();
            if(!row.isValid()) {
                // The iterator's remove is used to delete entries safely while looping over the
                // map's values.
                rowIter.remove();
                row.requireComponent().setVisible(false);
                row.getHolder().setVisible(false);
                // reset() clears the row before it enters the pool, and obtainRow calls activate()
                // when it takes the row out again.
                recycledRows.add(row.reset());
            }
        }
    }

    @NotNull
    private CellValue<ElementType> obtainRow(int modelIndex) {
        CellValue<ElementType> row = rowsByIndex.remove(modelIndex);
        if(row != null) {
            return row;
        }
        {
            // Find and reuse previously created rows:
            int recycledIndex = recycledRows.size();
            // Takes the last pooled row, which keeps removal from the ArrayList cheap.
            if(recycledIndex > 0) {
                row = recycledRows.remove(recycledIndex - 1);
            }
            if(row != null) {
                return row.activate();
            } else {
                // New rows get their own renderer from the supplier, and their icon is added as a
                // child once, hidden until the first layout.
                final CellValue<ElementType> cell = new CellValue<ElementType>().setRenderer(getRendererSupplier().get()).activate();
                // Create new rows:
                ExpandIcon treeIcon = cell.getHolder();
                treeIcon.setVisible(false);
                add(treeIcon);
                // The listener holds this exact cell, so a click toggles whatever node the cell
                // shows after it has been recycled.
                treeIcon.addMouseListener(new MouseClickAdapter() {
                    @Override
                    public void onLeftClick(@NotNull MouseEvent event) {
                        toggleExpanded(cell);
                    }
                });
                return cell;
            }
        }
    }

    public void registerRow(@NotNull CellValue<ElementType> cellValue) {
        if(!cellValue.isValid()) {
            Checks.fail();
        }
        // At most one row may exist per index; a second row for the same index throws, with the
        // index in the message.
        CellValue<ElementType> prev = rowsByIndex.put(cellValue.size(), cellValue);
        if(prev != null) {
            throw new RuntimeException("idx=" + cellValue.size());
        }
    }

    // Drawing

    private void paintTreeLines(Graphics graphics) {
        if(!isLinesVisible()) {
            return;
        }
        // Drawing starts from the root list and recurses only into expanded nodes.
        List<? extends TreeNode<ElementType>> rootNodes = getDataSet().getRoots();
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setColor(ScrollStyles.DEFAULT.thumbHoverFill);
        // The clip bounds limit which sibling groups are drawn.
        drawConnectors(g2d, rootNodes, g2d.getClipBounds());
    }

    private static int computeIndent(@NotNull TreeNode<?> data) {
        return data.getLevel() * ScrollStyles.DEFAULT.thumbWidth;
    }

    private void drawConnectors(Graphics2D g2, List<? extends TreeNode<ElementType>> rowDataList, Rectangle clipBounds) {
        if(rowDataList.isEmpty()) {
            return;
        }
        TreeNode<ElementType> startRow = rowDataList.get(0);
        // The first and last sibling bound the vertical span of this group's line.
        TreeNode<ElementType> endRow = rowDataList.get(rowDataList.size() - 1);
        int clipTop = clipBounds.y;
        int clipBottom = clipBounds.y + clipBounds.height;
        Rectangle startRowBounds = new Rectangle();
        NodeTree<ElementType> call = getModel();
        startRowBounds = call.computeRowBounds(startRow.getIndex(), startRowBounds);
        int startY = startRowBounds.y;
        // The group counts as visible vertically if its span, from the first row's top to the last
        // row's top, overlaps the clip.
        boolean yVisible = (startY <= clipBottom && call.rowBounds(endRow.getIndex()).y >= clipTop);
        // Connector line sits 5 pixels right of the level indent.
        int midX = computeIndent(startRow) + 5;
        boolean xVisible = (clipBounds.x <= midX && midX <= clipBounds.x + clipBounds.width);
        // Even when this group is clipped out, expanded children may fall inside the clip, so the
        // loop still recurses.
        if(!yVisible || !xVisible) {
            // skip invisible connectors
            for(int i = 0, n = rowDataList.size(); i < n; i++) {
                TreeNode<ElementType> data = rowDataList.get(i);
                if(data.isExpanded()) {
                    drawConnectors(g2, data.getChildren(), clipBounds);
                }
            }
            return;
        }
        for(int i = 0, n = rowDataList.size(); i < n; i++) {
            TreeNode<ElementType> data = rowDataList.get(i);
            Rectangle rowBounds = new Rectangle();
            call.computeRowBounds(data.getIndex(), rowBounds);
            // Leaf rows (filter result TRUE) get a line down to mid-row and a short horizontal
            // stub. For a row at y 40 with height 20, the line ends at 50 and the stub runs from
            // midX+2 to midX+7.
            if(data.getFilterResult() == Boolean.TRUE) {
                int stopY = rowBounds.y + rowBounds.height / 2;
                Painting.drawVerticalDots(g2, midX, startY, stopY);
                startY = stopY;
                Painting.drawHorizontalDots(g2, midX + 2, stopY, midX + 7);
            } else {
                // Rows that have an icon leave a gap: the line stops a quarter of the row height
                // below the top (45 in the example) and restarts a quarter above the bottom (55 to
                // 60). The first row draws no upper part and the last row no lower part.
                if(i != 0) {
                    int stopY = rowBounds.y + rowBounds.height / 4;
                    Painting.drawVerticalDots(g2, midX, startY, stopY);
                }
                if(i != n - 1) {
                    int stopY = rowBounds.y + rowBounds.height;
                    startY = stopY - rowBounds.height / 4;
                    Painting.drawVerticalDots(g2, midX, startY, stopY);
                }
            }
            if(data.isExpanded()) {
                drawConnectors(g2, data.getChildren(), clipBounds);
            }
        }
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // Only the connector lines are painted here; the row components and icons are child
        // components that paint themselves.
        paintTreeLines(graphics);
    }

}
