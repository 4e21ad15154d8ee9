/*
 * Shows several column views side by side over one shared row model, and paints the row stripes,
 * the selected row and the highlighted rows of the current snapshot. Sorting, expanding and
 * replacing rows run off the event thread as transforms handed to the async updater; most of these
 * calls start a task on the load tracker and finish it when their future completes. setModel, on
 * the event thread, installs a built model, announces it, follows its state snapshots and passes
 * the visible row range to every column. Columns must be added before any model is set, and their
 * width changes are debounced into layout events. Every row has the same height, so row n starts
 * at n times the row height; hit testing, visible ranges and painting all depend on this.
 */
package com.alvero.grid;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.calltree.SortedView;
import com.alvero.ae.al.loading.Busyable;
import com.alvero.ae.al.loading.LoadTracker;
import com.alvero.ae.tree.marking.NodeView;
import com.alvero.ae.tree.marking.Replacer;
import com.alvero.ae.tree.marking.Unmarker;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.rx.ObservableUtils;
import com.alvero.tree.model.RowRange;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Painter;
import javax.swing.Scrollable;

/**
 * Busyable is answered with the load tracker, on which the sorting and expanding calls below start
 * and finish tasks.
 */
public final class ColumnGrid<ElementType> extends JPanel implements Busyable, Scrollable {
  @NotNull
  private final AsyncUpdater<ElementType> taskRunner = new AsyncUpdater<>(this);
  @NotNull
  private final Subject<AsyncTreeTable<ElementType>> modelChanges = PublishSubject.create();
  @NotNull
  private AsyncTreeTable<ElementType> model = AsyncTreeTable.empty();
  /**
   * Seeded with the empty model's state so that getSnapshot has a value before any model is set;
   * repaintChangedRows reads the old value before pushing the new one.
   */
  @NotNull
  private final BehaviorSubject<Selection<ElementType>> modelSnapshots = BehaviorSubject.createDefault(model.getState());
  /**
   * Subscription to the current model's state stream; setModel disposes it before subscribing to
   * the next model, so only the latest model drives repaints.
   */
  @Nullable2
  private Disposable modelSubscription;
  @NotNull
  private final ArrayList<RowListView<ElementType>> columns = new ArrayList<>();
  private int columnWidth;
  private int rowHeight;
  /**
   * A value of -1 or any negative value means no selected row; paintSelection and setSelectedRow
   * skip negatives.
   */
  private int selectedRow = -1;
  /**
   * Each column pushes itself here whenever its preferred width changes; the constructor debounces
   * this stream into layout events.
   */
  @NotNull
  private final Subject<RowListView<?>> columnChanges = BehaviorSubject.create();
  /**
   * A behavior subject, so a new subscriber receives the latest layout at once.
   */
  @NotNull
  private final Subject<ColumnLayout> layoutEvents = BehaviorSubject.create();
  /**
   * Replays the last selected column to new subscribers.
   */
  @NotNull
  private final Subject<RowListView<ElementType>> selectedColumnChanges = BehaviorSubject.create();
  @Nullable2
  private ScrollLayer<ElementType> sorter;
  @Nullable2
  private RowListView<ElementType> selectedColumn;
  @NotNull
  private ViewBuilder<ElementType> rowFilter = ViewBuilder.newBuilder();
  /**
   * Starts as null even though its setter rejects null.
   */
  @Nullable2
  private Function<Node<ElementType>, Boolean> rowPredicate;
  @NotNull
  private WidthMode resizeMode = WidthMode.AUTO;
  @NotNull
  private final LoadTracker loadTracker = new LoadTracker();
  @NotNull
  private List<? extends Painter<ColumnGrid<ElementType>>> painters = List.of();
  /**
   * Together with sortPending, decides whether filterAndSort keeps marks: only when this is true
   * and sortPending is false.
   */
  private boolean sortEnabled;
  /**
   * Set after each sorted replace to whether the model then has exactly one top-level row;
   * setSortEnabled clears it.
   */
  private boolean sortPending;
  private boolean paintCells = true;


  /**
   * Passing null as the layout manager leaves child placement to the layout events.
   */
  public ColumnGrid() {
    super(null);
    // Derives the row height from the font before any row geometry is used.
    updateRowHeight();
    // A burst of width changes within 100 ms collapses into one layout. Debounce emits on a
    // scheduler thread, so the layout is moved onto the event thread with invokeLater.
    columnChanges.debounce(100, TimeUnit.MILLISECONDS).subscribe(ignored -> javax.swing.SwingUtilities.invokeLater(this::emitLayout));
  }


  @NotNull
  public List<? extends Painter<ColumnGrid<ElementType>>> getPainters() {
    List<? extends Painter<ColumnGrid<ElementType>>> result = painters;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @NotNull
  public ColumnGrid<ElementType> setPainters(@NotNull List<? extends Painter<ColumnGrid<ElementType>>> painters) {
    if (painters == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.painters = painters;
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }


  @Override
  @NotNull
  public LoadTracker getLoadingState() { return getLoadTracker(); }


  @NotNull
  public LoadTracker getLoadTracker() {
    LoadTracker result = loadTracker;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @NotNull
  public WidthMode getResizeMode() {
    WidthMode result = resizeMode;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  public void setResizeMode(@NotNull WidthMode data) {
    if (data == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    resizeMode = data;
  }


  @NotNull
  public ColumnGrid<ElementType> setRowFilter(@NotNull ViewBuilder<ElementType> rowFilter) {
    if (rowFilter == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.rowFilter = rowFilter;
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }


  @Nullable2
  public Function<Node<ElementType>, Boolean> getRowPredicate() {
    return rowPredicate;
  }


  @NotNull
  public ColumnGrid<ElementType> setRowPredicate(@NotNull Function<Node<ElementType>, Boolean> rowPredicate) {
    if (rowPredicate == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.rowPredicate = rowPredicate;
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }


  @Nullable2
  public ScrollLayer<ElementType> getSorter() {
    return sorter;
  }


  public void setSorter(@Nullable2 ScrollLayer<ElementType> sorter) {
    this.sorter = sorter;
  }


  @NotNull
  public Observable<RowListView<ElementType>> selectedColumnChanges() {
    Subject<RowListView<ElementType>> result = selectedColumnChanges;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @Nullable2
  public RowListView<ElementType> getSelectedColumn() {
    return selectedColumn;
  }


  public void setSortColumn(@NotNull RowListView<ElementType> column) { selectColumn(column); }


  /**
   * Does nothing at all, not even a selection change, when the column has no selected sort spec.
   * Otherwise it marks the grid busy, records and announces the column, and sorts the current
   * model asynchronously with the spec's comparator; the task finishes only after that sort stage
   * completes.
   */
  public void selectColumn(@NotNull RowListView<ElementType> column) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SortComparator<ElementType> sortSpec = column.getSelected();
    if (sortSpec == null) {
      return;
    }
    loadTracker.startTask();
    updateSelectedColumn(column);
    Comparator<? super ElementType> comparator = sortSpec.getComparator();
    taskRunner.applyAsync(model -> new SortedView<>(model, comparator).sort(), true)
        .thenRun(loadTracker::finishTask);
  }


  private void updateSelectedColumn(@NotNull RowListView<ElementType> column) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    selectedColumn = column;
    selectedColumnChanges.onNext(column);
  }


  /**
   * Returns null when no column is selected; a selected column whose selected spec is null makes
   * requireNonNull throw here.
   */
  private Comparator<? super ElementType> selectedComparator() {
    var column = selectedColumn;
    return column != null ? Preconditions2.requireNonNull(column.getSelected()).getComparator() : null;
  }


  /**
   * Repaints only the strips of the old and new rows. For example, with a row height of 20, moving
   * from row 2 to row 5 repaints y 40 to 59 and y 100 to 119. Setting the same row again returns
   * without repainting.
   */
  public void setSelectedRow(int row) {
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


  /** setSortEnabled and filterAndSort under the names of ae/flightrecorder/JfrEvents: refresh(sort).setSource(rows). */
  @NotNull
  public ColumnGrid<ElementType> refresh(boolean sortEnabled) { return setSortEnabled(sortEnabled); }

  @NotNull
  public CompletableFuture<?> setSource(@NotNull AsyncTreeTable<ElementType> source) { return filterAndSort(source); }

  @NotNull
  public CompletableFuture<?> setRows(@NotNull AsyncTreeTable<ElementType> source) { return filterAndSort(source); }

  @NotNull
  public ColumnGrid<ElementType> getView(boolean sortEnabled) { return setSortEnabled(sortEnabled); }

  @NotNull
  public CompletableFuture<?> setGrid(@NotNull AsyncTreeTable<ElementType> source) { return filterAndSort(source); }

  /**
   * Clearing sortPending means that, if the flag is true, the next sorted filterAndSort keeps
   * marks again.
   */
  @NotNull
  public ColumnGrid<ElementType> setSortEnabled(boolean flag) {
    this.sortEnabled = flag;
    this.sortPending = false;
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }


  /**
   * Reads the model and its executor at call time, then expands every top-level row on that
   * executor, following single-child chains, before applying a NodeView copy through the updater.
   * The returned future is the copy future.
   */
  @NotNull
  public CompletableFuture<?> sortAllRows() {
    loadTracker.startTask();
    var future = CompletableFuture.supplyAsync(() -> {
      AsyncTreeTable<ElementType> model = this.model;
      model.getRows().forEach(row -> expandChain(model, row, true));
      return model;
    }, model.getExecutor()).thenCompose(source -> taskRunner.applyAsync(ignored -> new NodeView<>(source).copy(), true));
    future.thenRun(loadTracker::finishTask);
    if (future == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return future;
  }


  /**
   * Applies an Unmarker transform through the updater, with the load tracker held busy until it
   * completes.
   */
  @NotNull
  public CompletableFuture<?> resetSorting() {
    loadTracker.startTask();
    var future = taskRunner.applyAsync(new Unmarker<>(), true);
    future.thenRun(loadTracker::finishTask);
    if (future == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return future;
  }


  /** The same as {@link #applyRowSort}, under the name that the row commands use. */
  @NotNull
  public CompletableFuture<?> expandChain(@NotNull Node<ElementType> row, boolean expand) { return applyRowSort(row, expand); }


  /**
   * Captures the model once so that the expansion and the copy both work on it even if setModel
   * swaps in another model meanwhile. The returned future is the copy stage. Refreshing the row in
   * tree-aligned columns and finishing the task happen in a separate chain, so completion of the
   * returned future does not mean those columns are already refreshed.
   */
  @NotNull
  public CompletableFuture<?> applyRowSort(@NotNull Node<ElementType> row, boolean expandAll) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    loadTracker.startTask();
    AsyncTreeTable<ElementType> model = this.model;
    var future = CompletableFuture.runAsync(() -> expandChain(model, row, expandAll), this.model.getExecutor())
        .thenCompose(v -> taskRunner.applyAsync(ignored -> new NodeView<>(model).copy(), false));
    future
        .thenRun(() -> columns.stream()
                         .filter(column -> column.getAlignment().isTree())
                         .forEach(column -> column.refreshRow(row)))
        .thenRun(loadTracker::finishTask);
    if (future == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return future;
  }


  /**
   * Must run off the event thread because it blocks on join. It collapses the row when expandAll
   * is false or the filter evaluates true for it. Otherwise it expands the row and walks down
   * single-child chains. For example, with a threshold of 3 and a chain A, B, C, D where each has
   * one child passing the filter, it expands A, B, C and D and then stops at the limit.
   */
  @Asserted
  private void expandChain(@NotNull AsyncTreeTable<ElementType> model, @NotNull Node<ElementType> row, boolean expandAll) {
    Preconditions2.assertNotOnEventThread();
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (row == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (!expandAll || model.evaluateFilter(row).join()) {
      row.setExpanded(false);
      return;
    }
    row.setExpanded(true);
    // Follow chains of single children, up to the filter's depth limit
    for (int depth = 0, max = rowFilter.getThreshold(); depth < max; depth++) {
      if (model.evaluateFilter(row).join()) {
        break;
      }
      //noinspection DataFlowIssue
      var children = model.loadChildren(row).join();
      // A row with no children or with several children ends the chain, because only a sole child
      // is followed.
      if (children.size() != 1) {
        break;
      }
      var child = children.getFirst();
      // The sole child is expanded only if the row filter's predicate accepts it; otherwise the
      // walk stops with the child collapsed.
      if (!rowFilter.getFilter().test(child)) {
        break;
      }
      child.setExpanded(true);
      row = child;
    }
  }


  @NotNull
  public Observable<AsyncTreeTable<ElementType>> getModelChanges() {
    Subject<AsyncTreeTable<ElementType>> result = modelChanges;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  /** The same as {@link #getModel()}, under the name the thread views use. */
  @NotNull
  public AsyncTreeTable<ElementType> getRowSource() { return getModel(); }


  @NotNull
  public AsyncTreeTable<ElementType> getModel() {
    AsyncTreeTable<ElementType> result = model;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  /**
   * With a selected comparator, it sorts the source and then, in the updater, a Replacer takes the
   * value applyAsync supplies as its source and the given source as its target. Marks are kept
   * only when sorting is enabled and not pending, and sortPending is then recomputed from the new
   * model's row count. Without a comparator, the updater just builds the source. The load tracker
   * is not touched here.
   */
  @NotNull
  public CompletableFuture<?> filterAndSort(@NotNull AsyncTreeTable<ElementType> source) {
    if (source == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    var comparator = selectedComparator();
    CompletableFuture<?> result;
    if (comparator != null) {
      var replacer = new Replacer<ElementType>();
      result = source.sortAsync(comparator)
          .thenCompose(ignored -> taskRunner.applyAsync(sorted -> replacer
              .setSource(sorted)
              .setTarget(source)
              .setKeepMarks(sortEnabled && !sortPending)
              .apply(), true))
          .thenRun(() -> sortPending = getModel().getRows().size() == 1);
    } else {
      result = taskRunner.applyAsync(ignored -> source.build(), true);
    }
    if (result != null) {
      return result;
    }
    throw new IllegalStateException("Method must not return null");
  }


  /**
   * The incoming model must already be built. When sortNow is set, the anchor captures the scroll
   * offset against the old model before the swap and restores it after, so the view stays on the
   * same rows.
   */
  @Guarded
  public void setModel(@NotNull AsyncTreeTable<ElementType> model, boolean sortNow) {
    Preconditions2.assertOnEventThread();
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    model.requireBuilt();
    ScrollFlags.alignToRow(model);
    var swap = new ScrollAnchor(this, this.model, model);
    if (sortNow) {
      swap.captureOffset();
    }
    // The field is assigned before the announcement, so subscribers that call getModel already see
    // the new model.
    this.model = model;
    this.modelChanges.onNext(model);
    // The old subscription is disposed first so that a replaced model can no longer repaint this
    // grid.
    ObservableUtils.disposeQuietly(modelSubscription);
    modelSubscription = model.observe().subscribe(this::repaintChangedRows);
    // Pushes the new model's current state right away, so the snapshot and highlights match it
    // without waiting for its next emission.
    repaintChangedRows(model.getState());
    if (sortNow) {
      swap.restoreOffset();
    }
    // Gives every column the row range now visible for the new row count.
    layoutColumns(getVisibleRect());
  }


  /**
   * Never empty, because the snapshot subject is seeded when it is built.
   */
  @NotNull
  public Selection<ElementType> getSnapshot() {
    var result = Preconditions2.requireNonNull(modelSnapshots.getValue());
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @NotNull
  public Observable<Selection<ElementType>> observeSnapshots() {
    BehaviorSubject<Selection<ElementType>> result = modelSnapshots;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  /**
   * Repaints the old highlighted rows as well as the new ones, so rows that dropped out of the
   * snapshot are cleared. The old value is read before the new one is pushed.
   */
  private void repaintChangedRows(@NotNull Selection<ElementType> snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    var oldSnapshot = getSnapshot();
    modelSnapshots.onNext(snapshot);
    for (var row : oldSnapshot.getIndices()) {
      repaint(rowBounds(row));
    }
    for (var row : snapshot.getIndices()) {
      repaint(rowBounds(row));
    }
  }


  public int getRowHeight() {
    return rowHeight;
  }


  @NotNull
  public ColumnGrid<ElementType> setRowHeight(int rowHeight) {
    this.rowHeight = rowHeight;
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }


  private void updateRowHeight() {
    // Adds three pixels above and three below the font height; for example, a font height of 15
    // gives rows 21 pixels tall.
    setRowHeight(getFontMetrics(Preconditions2.requireNonNull(getFont())).getHeight() + 3 + 3);
  }


  /**
   * Uses integer division. The explicit y < 0 test is needed because Java truncates toward zero,
   * so -10 / 20 would give row 0. For example, with a height of 20, y 45 gives row 2, or -1 when
   * the model has only two rows.
   */
  public int rowAt(int y) {
    int row = y / rowHeight;
    return y < 0 || row >= model.getRowCount() ? -1 : row;
  }


  @NotNull
  public Rectangle rowBounds(int row) {
    Rectangle result = new Rectangle();
    fillRowBounds(row, result);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  /**
   * Fills the given rectangle with the full-width strip of the row and returns it, so the paint
   * loops can reuse one rectangle. The row is not range-checked.
   */
  public Rectangle fillRowBounds(int row, @NotNull Rectangle result) {
    if (result == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    var height = getRowHeight();
    result.x = 0;
    result.y = row * height;
    result.width = getWidth();
    result.height = height;
    return result;
  }


  /**
   * maxY is the top edge of the last row. The range is empty when there are no rows, when the
   * height is not positive, or when the span lies outside the rows. Otherwise both ends are
   * clamped, so rowAt stays valid, and converted to rows with one added to the last. For example,
   * with a row height of 20, 10 rows, y 50 and height 100, the span is 50 to 149, giving
   * RowRange.of(2, 8).
   */
  @NotNull
  public RowRange visibleRange(int y, int height) {
    int minY = 0;
    int maxY = rowHeight * (model.getRowCount() - 1);
    if (minY > maxY) {
      RowRange result = RowRange.empty();
      if (result != null) {
        return result;
      }
    } else {
      int y1 = y;
      int y2 = y + height - 1;
      if (y1 > y2) {
        RowRange result = RowRange.empty();
        if (result != null) {
          return result;
        }
      } else {
        if (y1 > maxY || y2 < minY) {
          RowRange result = RowRange.empty();
          if (result != null) {
            return result;
          }
        } else {
          y1 = Math.max(minY, y1);
          y2 = Math.min(maxY, y2);
          RowRange result = RowRange.of(rowAt(y1), rowAt(y2) + 1);
          if (result != null) {
            return result;
          }
        }
      }
    }
    throw new IllegalStateException("Method must not return null");
  }


  @NotNull
  public Observable<ColumnLayout> getLayoutEvents() {
    Subject<ColumnLayout> result = layoutEvents;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @NotNull
  public List<? extends RowListView<ElementType>> getColumns() {
    ArrayList<RowListView<ElementType>> result = columns;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  /** addColumn under the names the thread views chain. */
  @NotNull
  public ColumnGrid<ElementType> add(@NotNull RowListView<ElementType> column) {
    return addColumn(column);
  }

  @NotNull
  public ColumnGrid<ElementType> configure(@NotNull RowListView<ElementType> column) {
    return addColumn(column);
  }

  /** The stack-trace view's only column (ThreadTreeFilters.of), as addColumn. */
  @NotNull
  public ColumnGrid<ElementType> setFilter(@NotNull RowListView<ElementType> column) {
    return addColumn(column);
  }

  /**
   * Allowed only while the model is still the one returned by AsyncTreeTable.empty(), compared by
   * identity. The column goes into a transparent viewport that is added to this panel, where the
   * layout event positions it. If no column is selected yet, the first column whose selected spec
   * is inverted becomes the selected one, but no sort is started.
   */
  @NotNull
  public ColumnGrid<ElementType> addColumn(@NotNull RowListView<ElementType> column) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (model != AsyncTreeTable.empty()) {
      throw new IllegalStateException("Column must be added before model is set");
    }
    column.setModel(this);
    var viewport = new JViewport();
    viewport.setView(column);
    viewport.setOpaque(false);
    column.setViewport(viewport);
    columns.add(column);
    add(viewport);
    column.preferredWidthStream().subscribe(row -> columnChanges.onNext(column));
    if (selectedColumn == null) {
      SortComparator<ElementType> sortSpec = column.getSelected();
      if (sortSpec != null && sortSpec.isInverted()) {
        updateSelectedColumn(column);
      }
    }
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }


  public int getColumnWidth() {
    return columnWidth;
  }


  @NotNull
  public ColumnGrid<ElementType> setColumnWidth(int columnWidth) {
    this.columnWidth = Preconditions2.requireNonNegative(columnWidth);
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }


  /**
   * Converts the clip's vertical span into a row range and hands it to every column.
   */
  public void layoutColumns(@NotNull Rectangle clip) {
    if (clip == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    var range = visibleRange(clip.y, clip.height);
    columns.forEach(column -> column.updateRows(range));
  }


  /**
   * For example, 10 rows of 20 pixels give a preferred height of 200.
   */
  public int getPreferredHeight() {
    return model.getRowCount() * getRowHeight();
  }


  /**
   * The width is 0 because the grid tracks the viewport width; only the height drives vertical
   * scrolling.
   */
  @Override
  public Dimension getPreferredSize() {
    int width = 0;
    int height = getPreferredHeight();
    return new Dimension(width, height);
  }


  /**
   * Builds a layout for this grid, applies it, and only then publishes it, so subscribers receive
   * an event whose layout has already been done.
   */
  public void emitLayout() {
    var event = new ColumnLayout(this);
    event.doLayout();
    layoutEvents.onNext(event);
  }


  /**
   * Routes ordinary Swing layout through the same path as the debounced width changes.
   */
  @Override
  public void doLayout() {
    emitLayout();
  }


  @Override
  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }


  /**
   * Scrolls by one row per unit step.
   */
  @Override
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    return getRowHeight();
  }


  /**
   * A block step is also one row rather than a page.
   */
  @Override
  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    return getRowHeight();
  }


  /**
   * The grid is stretched to the viewport's width, while its height stays at the preferred height
   * so that the rows scroll.
   */
  @Override
  public boolean getScrollableTracksViewportWidth() {
    return true;
  }


  @Override
  public boolean getScrollableTracksViewportHeight() {
    return false;
  }


  @NotNull
  public ColumnGrid<ElementType> setPaintCells(boolean paintCells) {
    this.paintCells = paintCells;
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }


  /**
   * Fills each row between the rows at the clip's top and bottom edges with its palette color. The
   * selected row is skipped because paintSelection fills it next.
   */
  private void paintBackground(Graphics g) {
    if (!paintCells) {
      return;
    }
    var clip = g.getClipBounds();
    int row1 = rowAt(clip.y);
    int row2 = rowAt(clip.y + clip.height - 1);
    var tablePalette = ThemeColors.tablePalette;
    var bounds = new Rectangle();
    for (int row = row1; row <= row2; row++) {
      if (row == selectedRow) {
        continue;
      }
      g.setColor(tablePalette.colorFor(row, false, false));
      fillRowBounds(row, bounds);
      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
  }


  private void paintSelection(Graphics g) {
    if (selectedRow < 0) {
      return;
    }
    g.setColor(ThemeColors.tablePalette.colorFor(selectedRow, false, true));
    var bounds = rowBounds(selectedRow);
    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
  }


  /**
   * Fills every highlighted row inside the clip with one palette color.
   */
  private void paintHighlights(Graphics g) {
    var snapshot = getSnapshot();
    var selectedRows = snapshot.getIndices();
    if (selectedRows.isEmpty()) {
      return;
    }
    var clip = g.getClipBounds();
    int row1 = rowAt(clip.y);
    int row2 = rowAt(clip.y + clip.height - 1);
    var tablePalette = ThemeColors.tablePalette;
    var bounds = new Rectangle();
    g.setColor(tablePalette.colorFor(0, true, false));
    for (int row = row1; row <= row2; row++) {
      if (!selectedRows.contains(row)) {
        continue;
      }
      fillRowBounds(row, bounds);
      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
  }


  /**
   * Later layers paint over earlier ones: stripes first, then the selected row, then the
   * highlights on top.
   */
  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    paintBackground(g);
    paintSelection(g);
    paintHighlights(g);
  }
}
