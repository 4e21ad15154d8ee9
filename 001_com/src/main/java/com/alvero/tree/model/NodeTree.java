/*
 * A Swing panel that shows a row-based tree whose rows come from a FilteredTreeModel and hosts
 * each added column in its own transparent JViewport child. Model work such as expanding chains of
 * single children, sorting and reloading runs off the EDT on the model's executor and then passes
 * through taskRunner, with loadingState incremented before each operation and decremented when its
 * future completes. setModel runs on the EDT: it swaps in the new model, publishes it on
 * modelChanges and resubscribes to the model's state stream, so selection changes repaint only the
 * rows involved. Layouts reach subscribers as RowLayout emissions on paintRequests, either
 * directly from doLayout or debounced from column width changes.
 */
package com.alvero.tree.model;

import com.alvero.rx.Disposables;
import com.alvero.columns.SortedView;
import com.alvero.laf.metal.Theme;
import com.alvero.ak.ag.indicator.RunningCounter;
import com.alvero.tree.selection.FlagClearingFunction;
import com.alvero.tree.selection.SelectionBuilder;
import com.alvero.tree.selection.SnapshotHolder;
import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Painter;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeTree<ElementType> extends JPanel implements Scrollable {
    /**
     * Every async path here finishes through this runner, which is given the panel itself; the
     * boolean passed with each task is true everywhere except activateRowAsync.
     */
    @NotNull private final AsyncRunner<ElementType> taskRunner = new AsyncRunner<>(this);

    /**
     * A PublishSubject, so subscribers see only the models set after they subscribe, with no
     * replay of the current one.
     */
    @NotNull private final Subject<FilteredTreeModel<ElementType>> modelChanges = PublishSubject.create();

    /**
     * Starts as FilteredTreeModel.empty(); addColumn compares against that same instance by
     * identity to tell whether a model has been set yet.
     */
    @NotNull private FilteredTreeModel<ElementType> model = FilteredTreeModel.empty();

    /**
     * Seeded with the empty model's state so getSelection's requireNonNull holds before any
     * setModel call.
     */
    @NotNull private BehaviorSubject<EntryList<ElementType>> selectionState = BehaviorSubject.createDefault(model.getState());

    /**
     * Subscription to the current model's state stream; setModel disposes it and makes a new one
     * each time the model is replaced.
     */
    @Nullable private Disposable modelSubscription;

    @NotNull private final ArrayList<TreeBuilder<ElementType>> columns = new ArrayList<>();

    private int leftInset;
    private int rowHeight;

    /**
     * -1 means no row is selected; the selected row is painted apart from the striped rows.
     */
    private int selectedRow = -1;

    /**
     * Columns push themselves here when their content width changes; the constructor debounces
     * this stream into layout emissions.
     */
    @NotNull private final Subject<TreeBuilder<?>> refreshRequests = BehaviorSubject.create();
    /**
     * A BehaviorSubject, so a late subscriber still gets the most recent RowLayout.
     */
    @NotNull private final Subject<RowLayout> paintRequests = BehaviorSubject.create();
    /**
     * Replays the last selected column to new subscribers, such as the header strip.
     */
    @NotNull private final Subject<TreeBuilder<ElementType>> selectedColumnChanges = BehaviorSubject.create();

    @Nullable private TreeController<ElementType> contextListener;
    @Nullable private TreeBuilder<ElementType> selectedColumn;

    /**
     * getMaxItems caps how many single-child levels expandSingleChildren descends below a node,
     * and getFilter decides whether a single child may continue the chain.
     */
    @NotNull private ColumnConfig<ElementType> chainRule = ColumnConfig.create();
    @Nullable private Function<TreeNode<ElementType>, Boolean> rowFilter;
    @NotNull private SizeMode selectionMode = SizeMode.AUTO;

    /**
     * Each async operation below increments this before it starts and decrements it in a thenRun
     * on its result.
     */
    @NotNull private final RunningCounter loadingState = new RunningCounter();

    @NotNull private List<? extends Painter<NodeTree<ElementType>>> painters = List.of();

    /**
     * Together with sortApplied this decides whether applyModelAsync asks the SelectionBuilder for
     * a single root.
     */
    private boolean autoSortEnabled;
    private boolean sortApplied;

    public NodeTree() {
        // No layout manager; doLayout is overridden to build and publish a RowLayout instead.
        super(null);
        // The row height comes from the font, so construction fails through Checks.reject when the
        // component has no font.
        initRowHeight();
        // Bursts of content-width changes from the columns collapse into one layout emission after
        // 100 ms of quiet. RxJava's debounce delivers on its computation scheduler, so emitLayout
        // is handed from here to the EDT.
        refreshRequests.debounce(100, TimeUnit.MILLISECONDS).subscribe(ignored -> SwingUtilities.invokeLater(this::emitLayout));
    }

    public @NotNull List<? extends Painter<NodeTree<ElementType>>> getPainters() {
        return painters;
    }

    public @NotNull NodeTree<ElementType> setPainters(@NotNull List<? extends Painter<NodeTree<ElementType>>> painters) {
        this.painters = painters;
        return this;
    }

    public @NotNull RunningCounter getLoadingState() {
        return loadingState;
    }

    public @NotNull SizeMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(@NotNull SizeMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public @NotNull NodeTree<ElementType> setChainRule(@NotNull ColumnConfig<ElementType> chainRule) {
        this.chainRule = chainRule;
        return this;
    }

    public @Nullable Function<TreeNode<ElementType>, Boolean> getRowFilter() {
        return rowFilter;
    }

    public @NotNull NodeTree<ElementType> setRowFilter(@NotNull Function<TreeNode<ElementType>, Boolean> rowFilter) {
        this.rowFilter = rowFilter;
        return this;
    }

    public @Nullable TreeController<ElementType> getContextListener() {
        return contextListener;
    }

    public void setContextListener(@Nullable TreeController<ElementType> contextListener) {
        this.contextListener = contextListener;
    }

    // The same members under the names the header strip (SectionPanel) uses.
    public @NotNull List<? extends TreeBuilder<ElementType>> getBuilders() { return getColumns(); }
    public @NotNull Observable<TreeBuilder<ElementType>> getSortChanges() { return getSelectedColumnChanges(); }
    public @Nullable TreeBuilder<ElementType> getSelected() { return getSelectedColumn(); }
    public void select(@NotNull TreeBuilder<ElementType> column) { selectColumn(column); }
    public void fireLayoutChanged() { emitLayout(); }

    public @NotNull Observable<TreeBuilder<ElementType>> getSelectedColumnChanges() {
        return selectedColumnChanges;
    }

    public @Nullable TreeBuilder<ElementType> getSelectedColumn() {
        return selectedColumn;
    }

    public void selectColumn(@NotNull TreeBuilder<ElementType> column) {
        // A column without a selection factory cannot be sorted, so the call does nothing in that
        // case.
        ColumnFactory selection = column.getSelection();
        if (selection == null) {
            return;
        }
        loadingState.increment();
        // The selected column is updated and broadcast at once, before the sort task has run.
        updateSelectedColumn(column);
        Comparator<? super ElementType> comparator = selection.getComparator();
        // The comparator is read now, so a later selectColumn call does not change the sort this
        // task performs.
        taskRunner.runAsync(model -> new SortedView<>(model, comparator).sortedView(), true).thenRun(loadingState::decrement);
    }

    private void updateSelectedColumn(@NotNull TreeBuilder<ElementType> selectedColumn) {
        this.selectedColumn = selectedColumn;
        selectedColumnChanges.onNext(selectedColumn);
    }

    private Comparator<? super ElementType> currentComparator() {
        // selectedColumn is only assigned a column whose getSelection() was non-null when it was
        // assigned, which requireNonNull relies on.
        return selectedColumn != null ? Objects.requireNonNull(selectedColumn.getSelection()).getComparator() : null;
    }

    /**
     * Repaints only the old and new row rectangles; moving from row 3 to row 5 with a 22 px row
     * height repaints the strips at y 66 and y 110, and passing -1 just clears the old row.
     */
    public void selectRow(int row) {
        int oldRow = selectedRow;
        if (oldRow == row) {
            return;
        }

        selectedRow = row;
        if (oldRow >= 0) {
            repaint(rowBounds(oldRow));
        }
        if (row >= 0) {
            repaint(rowBounds(row));
        }
    }

    public @NotNull NodeTree<ElementType> setAutoSortEnabled(boolean autoSortEnabled) {
        this.autoSortEnabled = autoSortEnabled;
        // Clearing this lets the next sorted applyModelAsync request a single root again.
        this.sortApplied = false;
        return this;
    }

    /** Expands every root down its chain of single children, as the "Expand all" action asks. */
    public @NotNull CompletableFuture<?> expandAll() { return reloadAsync(); }

    /** Collapses every row, as the "Collapse all" action asks. */
    public @NotNull CompletableFuture<?> collapseAll() { return sortAllAsync(); }

    /**
     * expandSingleChildren asserts it is off the EDT, so the walk over every row runs on the
     * model's executor; the model field is read when that task runs, not when this method is
     * called.
     */
    public @NotNull CompletableFuture<?> reloadAsync() {
        loadingState.increment();
        CompletableFuture<?> result = CompletableFuture.supplyAsync(
            () -> {
                FilteredTreeModel<ElementType> event = model;
                for (TreeNode<ElementType> root : event.getRows()) {
                    expandSingleChildren(event, root, true);
                }
                return event;
            },
            model.getExecutor()
        )
        .thenCompose(
            m -> taskRunner.runAsync(
                ignored -> new SnapshotHolder<>(m).copy(), true
            )
        );
        // The decrement is chained on its own so callers get back the snapshot future itself.
        result.thenRun(loadingState::decrement);
        return result;
    }

    public @NotNull CompletableFuture<?> sortAllAsync() {
        loadingState.increment();
        CompletableFuture<?> result = taskRunner.runAsync(new FlagClearingFunction<>(), true);
        result.thenRun(loadingState::decrement);
        return result;
    }

    public @NotNull CompletableFuture<?> activateRowAsync(@NotNull TreeNode<ElementType> node, boolean expand) {
        loadingState.increment();
        // Captured on the calling thread so the expansion and the snapshot both use this model
        // even if setModel swaps in another meanwhile.
        FilteredTreeModel<ElementType> eventModel = model;
        CompletableFuture<?> result = CompletableFuture.runAsync(() -> expandSingleChildren(eventModel, node, expand), model.getExecutor())
            .thenCompose(ignored -> taskRunner.runAsync(m -> new SnapshotHolder<>(eventModel).copy(), false));
        // Once the snapshot is done, only columns whose alignment reports active are told the
        // node's expansion changed.
        result.thenRun(() -> columns.stream().filter(column -> column.getAlignment().isActive()).forEach(column -> column.updateRowExpanded(node)))
            .thenRun(loadingState::decrement);
        return result;
    }

    // Expands the node, then keeps expanding down a chain of single children accepted by the chain rule.
    private void expandSingleChildren(@NotNull FilteredTreeModel<ElementType> eventModel,
                                      @NotNull TreeNode<ElementType> node,
                                      boolean expand) {
        // The loop below blocks on join() for testNode and loadChildren, which must not happen on
        // the EDT.
        ThreadAsserts.assertNotOnEdt();

        // A collapse request, or a node for which testNode yields true, leaves the node collapsed
        // and stops there.
        if (!expand || eventModel.testNode(node).join()) {
            node.setExpanded(false);
            return;
        }

        node.setExpanded(true);

        // With max 3 and a chain A→B→C→D where each has one child that passes the filter, A, B, C
        // and D end up expanded and D's children are never loaded; with max 0 only the starting
        // node is expanded.
        int max = chainRule.getMaxItems();
        for (int i = 0; i < max; i++) {
            if (eventModel.testNode(node).join()) {
                return;
            }

            List<TreeNode<ElementType>> children = eventModel.loadChildren(node).join();
            // No children or several children end the chain, and the current node stays expanded.
            if (children.size() != 1) {
                return;
            }

            TreeNode<ElementType> child = children.get(0);
            if (!chainRule.getFilter().test(child)) {
                return;
            }

            child.setExpanded(true);
            node = child;
        }
    }

    public @NotNull Observable<FilteredTreeModel<ElementType>> getModelChanges() {
        return modelChanges;
    }

    public @NotNull FilteredTreeModel<ElementType> getState() { return getModel(); }

    public @NotNull CompletableFuture<?> setExpanded(@NotNull TreeNode<ElementType> node, boolean expand) { return activateRowAsync(node, expand); }

    public @NotNull FilteredTreeModel<ElementType> getModel() {
        return model;
    }

    public @NotNull CompletableFuture<?> applyModelAsync(@NotNull FilteredTreeModel<ElementType> model) {
        // Read before the async chain starts, so the sort uses the column that is selected at call
        // time.
        Comparator<? super ElementType> selectedColumnComparator = currentComparator();
        if (selectedColumnComparator != null) {
            SelectionBuilder<ElementType> builder = new SelectionBuilder<>();
            // The new model is sorted first, then the builder combines the runner's model with it,
            // asking for a single root only when auto sort is on and has not yet taken effect.
            return model.sortAsync(selectedColumnComparator)
                .thenCompose(
                    snapshot -> taskRunner.runAsync(
                        m -> builder.setSource(m).setTarget(model).setSingleRoot(autoSortEnabled && !sortApplied).compute(), true
                    )
                )
                .thenRun(() -> sortApplied = getModel().getRoots().size() == 1);
        } else {
            // With no selected column there is no sort, and the model is only made loaded through
            // the runner.
            return taskRunner.runAsync(ignored -> model.ensureLoaded(), true);
        }
    }

    public void setModel(@NotNull FilteredTreeModel<ElementType> newModel, boolean forcePreserve) {
        ThreadAsserts.assertOnEdt();
        // The caller must pass a model that is already loaded; checkLoaded is called on it before
        // anything else.
        newModel.checkLoaded();
        TreeUtil.ensureSelection(newModel);

        // The anchor is built from both models before the field is swapped; the offset is captured
        // before the swap and restored after the repaint.
        ScrollAnchor scrollAnchor = new ScrollAnchor(this, this.model, newModel);
        if (forcePreserve) {
            scrollAnchor.captureOffset();
        }

        this.model = newModel;
        this.modelChanges.onNext(this.model);

        // The old subscription is dropped first so state changes on the old model no longer
        // repaint this panel.
        Disposables.disposeQuietly(modelSubscription);
        modelSubscription = newModel.getStateObservable().subscribe(this::repaintSelection);
        // Pushes the new model's current state at once, so rows highlighted under the old model
        // and under the new one are both repainted.
        repaintSelection(newModel.getState());
        if (forcePreserve) {
            scrollAnchor.restoreOffset();
        }

        // Columns receive the row range of the current viewport over the new model.
        onVisibleRectChanged(getVisibleRect());
    }

    public @NotNull EntryList<ElementType> getSelection() {
        return Objects.requireNonNull(selectionState.getValue());
    }

    public @NotNull Observable<EntryList<ElementType>> getSelectionChanges() {
        return selectionState;
    }

    private void repaintSelection(@NotNull EntryList<ElementType> list) {
        // The old list is read before onNext replaces it, so rows that lose their highlight are
        // repainted along with the newly highlighted ones.
        EntryList<ElementType> oldList = getSelection();
        selectionState.onNext(list);
        Set<Integer> rowsToRepaint = oldList.getIds();
        for (Integer row : rowsToRepaint) {
            repaint(rowBounds(row));
        }
        rowsToRepaint = list.getIds();
        for (Integer row : rowsToRepaint) {
            repaint(rowBounds(row));
        }
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public @NotNull NodeTree<ElementType> setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
        return this;
    }

    private void initRowHeight() {
        Font font = getFont();
        if (font == null) {
            Checks.reject();
        }

        // Three pixels of padding above and below the text; a font height of 16 gives rows 22 px
        // tall.
        setRowHeight(getFontMetrics(font).getHeight() + 3 + 3);
    }

    public int rowAt(int y) {
        // Integer division maps y to a row: y 45 with height 22 gives row 2. Java truncates toward
        // zero, so y -5 also gives 0, which is why y < 0 is checked on its own.
        int result = y / rowHeight;
        if (y < 0 || result >= model.getRowCount()) {
            return -1;
        }
        return result;
    }

    public @NotNull Rectangle rowBounds(int row) {
        return computeRowBounds(row, new Rectangle());
    }

    /**
     * Fills the rectangle the caller supplies, so paint loops can reuse one instance; rows always
     * span the full panel width.
     */
    public Rectangle computeRowBounds(int row, @NotNull Rectangle r) {
        int h = getRowHeight();
        r.x = 0;
        r.y = row * h;
        r.width = getWidth();
        r.height = getRowHeight();
        return r;
    }

    public @NotNull RowRange visibleRange(int y, int height) {
        // The top edge of the last row, not the total height; an empty model makes it negative and
        // yields an empty range.
        int treeHeight = rowHeight * (model.getRowCount() - 1);
        if (0 > treeHeight) {
            return RowRange.empty();
        }
        // Example: 10 rows of 22 px give treeHeight 198; y 100 and height 300 give lb 100 and ub
        // 399, ub is clamped to 198, and the range is built from rowAt(100) = 4 and rowAt(198) + 1
        // = 10.
        int lb = y;
        int ub = y + height - 1;
        // A height of zero or less makes ub fall below lb.
        if (lb > ub) {
            return RowRange.empty();
        }
        if (lb > treeHeight || ub < 0) {
            return RowRange.empty();
        }

        // adjust these to be within actual tree bounds
        lb = Math.max(0, lb);
        // Clamping to the last row's top keeps rowAt(ub) inside the row count, where it would
        // otherwise return -1.
        ub = Math.min(treeHeight, ub);
        return RowRange.of(rowAt(lb), rowAt(ub) + 1);
    }

    public @NotNull Observable<RowLayout> getPaintRequests() {
        return paintRequests;
    }

    public @NotNull List<? extends TreeBuilder<ElementType>> getColumns() {
        return columns;
    }

    public @NotNull NodeTree<ElementType> addColumn(@NotNull TreeBuilder<ElementType> column) {
        // Identity check against the shared empty model: once any model is set, no more columns
        // may be added.
        if (model != FilteredTreeModel.empty()) {
            throw new IllegalStateException("Column must be added before model is set");
        }
        column.setModel(this);

        // Each column sits in its own transparent viewport, and that viewport, not the column,
        // becomes this panel's child.
        JViewport viewport = new JViewport();
        viewport.setView(column);
        viewport.setOpaque(false);
        column.setViewport(viewport);

        columns.add(column);
        add(viewport);

        Observable<?> contentWidthStream = column.getContentWidthStream();
        // The width value is ignored; only the column is pushed, and the constructor's debounce
        // turns bursts of these into one layout.
        contentWidthStream.subscribe(width -> refreshRequests.onNext(column));

        // The first column whose selection is filtered becomes the selected column, without
        // starting a sort or touching loadingState.
        if (selectedColumn == null) {
            ColumnFactory s = column.getSelection();
            if (s != null && s.isFiltered()) {
                updateSelectedColumn(column);
            }
        }

        return this;
    }

    public int getLeftInset() {
        return leftInset;
    }

    public @NotNull NodeTree<ElementType> setLeftInset(int leftInset) {
        // Negative insets are refused through Checks.reject.
        if (leftInset < 0) {
            Checks.reject();
        }
        this.leftInset = leftInset;
        return this;
    }

    public void onVisibleRectChanged(@NotNull Rectangle visibleRect) {
        RowRange rr = visibleRange(visibleRect.y, visibleRect.height);
        // Every column gets the same row range.
        columns.forEach(extensionComparator -> extensionComparator.updateRows(rr));
    }

    public int contentHeight() {
        return model.getRowCount() * getRowHeight();
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is left at 0 because getScrollableTracksViewportWidth returns true, so the
        // viewport decides the width.
        int viewportWidth = 0;

        int height = contentHeight();
        return new Dimension(viewportWidth, height);
    }

    /**
     * Builds a fresh RowLayout each call; it runs from doLayout, fireLayoutChanged and the
     * debounced width changes.
     */
    public void emitLayout() {
        RowLayout rl = new RowLayout(this);
        rl.doLayout();
        paintRequests.onNext(rl);
    }

    @Override
    public void doLayout() {
        emitLayout();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Both the unit and block increments scroll by one row.
        return getRowHeight();
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return getRowHeight();
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // False, so the viewport scrolls vertically once contentHeight exceeds its height.
        return false;
    }

    private void paintRows(Graphics g) {
        Rectangle clip = g.getClipBounds();
        // The clip's top and bottom edges are mapped to rows, and only the rows between them are
        // filled.
        int topRow = rowAt(clip.y);
        int bottomRow = rowAt(clip.y + clip.height - 1);
        Theme.TreeTheme theme = Theme.treeTheme;
        Rectangle temp = new Rectangle();
        for (int row = topRow; row <= bottomRow; row++) {
            // The selected row is skipped here because paintSelectedRow fills it with its own
            // color afterwards.
            if (row == selectedRow) {
                continue;
            }
            g.setColor(theme.pickColor(row, false, false));
            Rectangle rowRect = computeRowBounds(row, temp);
            g.fillRect(rowRect.x, rowRect.y, rowRect.width, rowRect.height);
        }
    }

    private void paintSelectedRow(Graphics g) {
        int row = selectedRow;
        if (row < 0) {
            return;
        }
        g.setColor(Theme.treeTheme.pickColor(row, false, true));
        Rectangle rowRect = rowBounds(row);
        g.fillRect(rowRect.x, rowRect.y, rowRect.width, rowRect.height);
    }

    private void paintSelectionHighlights(Graphics g) {
        Set<Integer> selection = getSelection().getIds();
        if (selection.isEmpty()) {
            return;
        }

        Rectangle clip = g.getClipBounds();
        int topRow = rowAt(clip.y);
        int bottomRow = rowAt(clip.y + clip.height - 1);
        Theme.TreeTheme theme = Theme.treeTheme;
        Rectangle temp = new Rectangle();
        // One color is picked once for every highlighted row in the clip.
        g.setColor(theme.pickColor(0, true, false));
        for (int row = topRow; row <= bottomRow; row++) {
            if (selection.contains(row)) {
                Rectangle rowRect = computeRowBounds(row, temp);
                g.fillRect(rowRect.x, rowRect.y, rowRect.width, rowRect.height);
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The order matters: background, then stripes, then the selected row, then selection
        // highlights on top.
        super.paintComponent(g);
        paintRows(g);
        paintSelectedRow(g);
        paintSelectionHighlights(g);
    }
}
