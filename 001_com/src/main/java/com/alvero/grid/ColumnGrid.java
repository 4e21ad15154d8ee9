package com.alvero.grid;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.calltree.NodeSorter;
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

public final class ColumnGrid<ElementType> extends JPanel implements Busyable, Scrollable {
  @NotNull
  private final TaskRunner<ElementType> taskRunner = new TaskRunner<>(this);
  @NotNull
  private final Subject<GridModel<ElementType>> modelChanges = PublishSubject.create();
  @NotNull
  private GridModel<ElementType> model = GridModel.empty();
  @NotNull
  private final BehaviorSubject<Snapshot<ElementType>> modelSnapshots = BehaviorSubject.createDefault(model.snapshot());
  @Nullable2
  private Disposable modelSubscription;
  @NotNull
  private final ArrayList<Column<ElementType>> columns = new ArrayList<>();
  private int columnWidth;
  private int rowHeight;
  private int selectedRow = -1;
  @NotNull
  private final Subject<Column<?>> columnChanges = BehaviorSubject.create();
  @NotNull
  private final Subject<LayoutEvent> layoutEvents = BehaviorSubject.create();
  @NotNull
  private final Subject<Column<ElementType>> selectedColumnChanges = BehaviorSubject.create();
  @Nullable2
  private Sorter<ElementType> sorter;
  @Nullable2
  private Column<ElementType> selectedColumn;
  @NotNull
  private RowFilter<ElementType> rowFilter = RowFilter.all();
  @Nullable2
  private Function<Row<ElementType>, Boolean> rowPredicate;
  @NotNull
  private ResizeMode resizeMode = ResizeMode.AUTO;
  @NotNull
  private final LoadTracker loadTracker = new LoadTracker();
  @NotNull
  private List<? extends Painter<ColumnGrid<ElementType>>> painters = List.of();
  private boolean sortEnabled;
  private boolean sortPending;
  private boolean paintCells = true;


  public ColumnGrid() {
    super(null);
    updateRowHeight();
    columnChanges.debounce(100, TimeUnit.MILLISECONDS).subscribe(ignored -> emitLayout());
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
  public LoadTracker getLoadTracker() {
    LoadTracker result = loadTracker;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @NotNull
  public ResizeMode getResizeMode() {
    ResizeMode result = resizeMode;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  public void setResizeMode(@NotNull ResizeMode data) {
    if (data == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    resizeMode = data;
  }


  @NotNull
  public ColumnGrid<ElementType> setRowFilter(@NotNull RowFilter<ElementType> rowFilter) {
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
  public Function<Row<ElementType>, Boolean> getRowPredicate() {
    return rowPredicate;
  }


  @NotNull
  public ColumnGrid<ElementType> setRowPredicate(@NotNull Function<Row<ElementType>, Boolean> rowPredicate) {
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
  public Sorter<ElementType> getSorter() {
    return sorter;
  }


  public void setSorter(@Nullable2 Sorter<ElementType> sorter) {
    this.sorter = sorter;
  }


  @NotNull
  public Observable<Column<ElementType>> selectedColumnChanges() {
    Subject<Column<ElementType>> result = selectedColumnChanges;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @Nullable2
  public Column<ElementType> getSelectedColumn() {
    return selectedColumn;
  }


  public void selectColumn(@NotNull Column<ElementType> column) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SortSpec sortSpec = column.getSortSpec();
    if (sortSpec == null) {
      return;
    }
    loadTracker.begin();
    updateSelectedColumn(column);
    Comparator<? super ElementType> comparator = sortSpec.comparator();
    taskRunner.run(model -> new NodeSorter<>(model, comparator).run(), true)
        .thenRun(loadTracker::end);
  }


  private void updateSelectedColumn(@NotNull Column<ElementType> column) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    selectedColumn = column;
    selectedColumnChanges.onNext(column);
  }


  private Comparator<? super ElementType> selectedComparator() {
    var column = selectedColumn;
    return column != null ? Preconditions2.requireNonNull(column.getSortSpec()).comparator() : null;
  }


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


  @NotNull
  public ColumnGrid<ElementType> setSortEnabled(boolean flag) {
    this.sortEnabled = flag;
    this.sortPending = false;
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }


  @NotNull
  public CompletableFuture<?> sortAllRows() {
    loadTracker.begin();
    var future = CompletableFuture.supplyAsync(() -> {
      GridModel<ElementType> model = this.model;
      model.rows().forEach(row -> expandChain(model, row, true));
      return model;
    }, model.executor()).thenCompose(source -> taskRunner.run(ignored -> new NodeView<>(source).copy(), true));
    future.thenRun(loadTracker::end);
    if (future == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return future;
  }


  @NotNull
  public CompletableFuture<?> resetSorting() {
    loadTracker.begin();
    var future = taskRunner.run(new Unmarker<>(), true);
    future.thenRun(loadTracker::end);
    if (future == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return future;
  }


  @NotNull
  public CompletableFuture<?> applyRowSort(@NotNull Row<ElementType> row, boolean expandAll) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    loadTracker.begin();
    GridModel<ElementType> model = this.model;
    var future = CompletableFuture.runAsync(() -> expandChain(model, row, expandAll), this.model.executor())
        .thenCompose(v -> taskRunner.run(ignored -> new NodeView<>(model).copy(), false));
    future
        .thenRun(() -> columns.stream()
                         .filter(column -> column.getOptions().isAutoExpand())
                         .forEach(column -> column.expandRow(row)))
        .thenRun(loadTracker::end);
    if (future == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return future;
  }


  @Asserted
  private void expandChain(@NotNull GridModel<ElementType> model, @NotNull Row<ElementType> row, boolean expandAll) {
    Preconditions2.assertOnEventThread();
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (row == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (!expandAll || model.isExpanded(row).join()) {
      row.setExpanded(false);
      return;
    }
    row.setExpanded(true);
    // Follow chains of single children, up to the filter's depth limit
    for (int depth = 0, max = rowFilter.maxDepth(); depth < max; depth++) {
      if (model.isExpanded(row).join()) {
        break;
      }
      //noinspection DataFlowIssue
      var children = model.childrenOf(row).join();
      if (children.size() != 1) {
        break;
      }
      var child = children.getFirst();
      if (!rowFilter.predicate().test(child)) {
        break;
      }
      child.setExpanded(true);
      row = child;
    }
  }


  @NotNull
  public Observable<GridModel<ElementType>> getModelChanges() {
    Subject<GridModel<ElementType>> result = modelChanges;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @NotNull
  public GridModel<ElementType> getModel() {
    GridModel<ElementType> result = model;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @NotNull
  public CompletableFuture<?> filterAndSort(@NotNull GridModel<ElementType> source) {
    if (source == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    var comparator = selectedComparator();
    CompletableFuture<?> result;
    if (comparator != null) {
      var replacer = new Replacer<ElementType>();
      result = source.sortRows(comparator)
          .thenCompose(ignored -> taskRunner.run(sorted -> replacer
              .setSource(sorted)
              .setTarget(source)
              .setKeepMarks(sortEnabled && !sortPending)
              .apply(), true))
          .thenRun(() -> sortPending = getModel().selectedRows().size() == 1);
    } else {
      result = taskRunner.run(ignored -> source.resetOrder(), true);
    }
    if (result != null) {
      return result;
    }
    throw new IllegalStateException("Method must not return null");
  }


  @Guarded
  public void setModel(@NotNull GridModel<ElementType> model, boolean sortNow) {
    Preconditions2.assertNotOnEventThread();
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    model.initialize();
    ModelUtils.prepare(model);
    var swap = new ModelSwap(this, this.model, model);
    if (sortNow) {
      swap.beforeSwap();
    }
    this.model = model;
    this.modelChanges.onNext(model);
    ObservableUtils.disposeQuietly(modelSubscription);
    modelSubscription = model.observeSnapshots().subscribe(this::repaintChangedRows);
    repaintChangedRows(model.snapshot());
    if (sortNow) {
      swap.afterSwap();
    }
    layoutColumns(getVisibleRect());
  }


  @NotNull
  public Snapshot<ElementType> getSnapshot() {
    var result = Preconditions2.requireNonNull(modelSnapshots.getValue());
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @NotNull
  public Observable<Snapshot<ElementType>> observeSnapshots() {
    BehaviorSubject<Snapshot<ElementType>> result = modelSnapshots;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  private void repaintChangedRows(@NotNull Snapshot<ElementType> snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    var oldSnapshot = getSnapshot();
    modelSnapshots.onNext(snapshot);
    for (var row : oldSnapshot.selectedRows()) {
      repaint(rowBounds(row));
    }
    for (var row : snapshot.selectedRows()) {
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
    setRowHeight(getFontMetrics(Preconditions2.requireNonNull(getFont())).getHeight() + 3 + 3);
  }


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
  public Observable<LayoutEvent> getLayoutEvents() {
    Subject<LayoutEvent> result = layoutEvents;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @NotNull
  public List<? extends Column<ElementType>> getColumns() {
    ArrayList<Column<ElementType>> result = columns;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }


  @NotNull
  public ColumnGrid<ElementType> addColumn(@NotNull Column<ElementType> column) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (model != GridModel.empty()) {
      throw new IllegalStateException("Column must be added before model is set");
    }
    column.attach(this);
    var viewport = new JViewport();
    viewport.setView(column);
    viewport.setOpaque(false);
    column.setViewport(viewport);
    columns.add(column);
    add(viewport);
    column.clicks().subscribe(row -> columnChanges.onNext(column));
    if (selectedColumn == null) {
      SortSpec sortSpec = column.getSortSpec();
      if (sortSpec != null && sortSpec.isDefaultSelected()) {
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


  public void layoutColumns(@NotNull Rectangle clip) {
    if (clip == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    var range = visibleRange(clip.y, clip.height);
    columns.forEach(column -> column.setRange(range));
  }


  public int getPreferredHeight() {
    return model.getRowCount() * getRowHeight();
  }


  @Override
  public Dimension getPreferredSize() {
    int width = 0;
    int height = getPreferredHeight();
    return new Dimension(width, height);
  }


  public void emitLayout() {
    var event = new LayoutEvent(this);
    event.doLayout();
    layoutEvents.onNext(event);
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


  private void paintHighlights(Graphics g) {
    var snapshot = getSnapshot();
    var selectedRows = snapshot.selectedRows();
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


  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    paintBackground(g);
    paintSelection(g);
    paintHighlights(g);
  }
}
