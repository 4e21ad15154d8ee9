/*
 * Shows the events of one event table as a tree table, either one row per event or, when the
 * shared column configuration names grouping columns, one row per distinct combination of those
 * column values with the other selected columns aggregated. For every table whose parent key
 * points at this table, the panel builds a nested panel in a tab below its own table. Selecting a
 * row in the parent pushes that row into each child, and the child then shows only events whose
 * master row belongs to it. Rows are rebuilt from the current database state whenever the session
 * observable emits or the column configuration changes. Static helpers turn raw long cell values
 * into display strings.
 */
package com.alvero.ae.calltree;

import app.hash.HashingStrategy;
import app.hash.IntCollection;
import app.hash.IntObjectMap;
import app.hash.ObjectIntMap;
import app.hash.StrategyHashMap;

import com.alvero.actions.GeneralActions;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.AggregateColumn;
import com.alvero.snapshot.AggregateTable;
import com.alvero.snapshot.AggregateTimeColumn;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.DerivedNode;
import com.alvero.snapshot.WallTimeMetric;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventIndexFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.IndexIterator;
import com.alvero.snapshot.LifeTimeMetric;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RecordRef;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.SpanListFilter;
import com.alvero.snapshot.StringColumn;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.marker.PooledMarker;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.ui.ActionButton;
import com.alvero.ui.Anchor;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UsageTracker;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.tree.AbstractTreeModel;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ui.tree.IdNode;
import com.alvero.ae.tree.SelectionTracker;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.support.ArrayUtil;
import com.alvero.util.Holder;
import com.alvero.support.PortHolder;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public final class EventTreePanel extends JPanel {
  /**
   * Marker value that cellValue returns for end-time or wall-time cells of open-ended events;
   * formatClassName and formatObjectId render it as "<Not closed>".
   */
  static final long NONE = -1;

  @NotNull
  private final ServiceComponent context;

  @NotNull
  private final Database heap;

  /**
   * Top-level rows, refilled by rebuildRows: one ObjectRow per accepted event, or one GroupRow per
   * distinct grouping key. RowTableModel.allRows hands them to the tree table.
   */
  @NotNull
  private final ArrayList<Row> rows = new ArrayList<>(1);

  /**
   * Taken from the configs map by table type id, so every panel of the same type shares this
   * instance and sees the same edits.
   */
  @NotNull
  private final TableSet columnConfig;

  /**
   * Non-null only for panels created as child tabs. Such a panel shows no rows until the parent
   * pushes a selected row through setSelectedRow.
   */
  @SuppressWarnings("NullableProblems")
  private @Nullable
  final EventTreePanel parent;

  @NotNull
  private final ActionButton expandButton;

  @NotNull
  private final ActionButton collapseButton;

  @NotNull
  private final Disposable subscription;

  /**
   * The parent panel's table. When it is non-null, the row filter in rebuildRows keeps only events
   * whose parent foreign key points into the parent's selected row.
   */
  @Nullable
  private final EventTable filterSnapshot;

  /**
   * Replaced on every rebuildRows by the table with the same type id from the current database
   * state, so reads after a refresh see the latest data.
   */
  @NotNull
  EventTable table;

  @NotNull
  private final com.alvero.ae.tree.ActionGroup<Row> treeTable;

  @NotNull
  private final ColumnModel columnModel;

  /**
   * Event column to its position in the tree table's column set. registerColumn fills it while
   * RowTableModel is being built, and updateColumnVisibility reads it.
   */
  @NotNull
  private final HashMap<EventColumn, Integer> columnIndices;

  @Nullable
  private final EventIndexFilter filter;

  /**
   * Slot order of the long[] key held by each GroupRow. Slots below groupColumnCount hold grouping
   * values, and later slots hold aggregated values.
   */
  @NotNull
  private final ObjectIntMap<EventColumn> columnList;

  @NotNull
  private final RangeEventsView navigator;

  @Nullable
  private final TabbedPane tabbedPane;

  /**
   * Number of leading grouping slots in columnList, set in rebuildRows before any aggregate column
   * is added.
   */
  private int groupColumnCount;

  /**
   * Number of events accepted by the last rebuild, not the number of top-level rows; getTitle
   * reports it.
   */
  private int rowCount;

  /**
   * The parent's current selection as pushed by syncTabSelection; null means nothing is selected
   * in the parent.
   */
  @Nullable
  private Row selectedRow;

  /**
   * 事件列表
   */
  public EventTreePanel(@NotNull ServiceComponent context,
                        @NotNull RangeEventsView navigator,
                        final @Nullable EventTreePanel parent,
                        @NotNull Database heap,
                        @NotNull EventTable view,
                        @Nullable EventTable filterSnapshot,
                        @Nullable EventIndexFilter filter,
                        @NotNull IntObjectMap<TableSet> configs,
                        @NotNull Observable<ProfilingSession> repository) {
    super(new GridBagLayout());
    // Registers the panel with the action dispatcher before any child component is added.
    ActionDispatcher.register(this);

    this.context = context;
    this.navigator = navigator;
    this.parent = parent;
    this.filter = filter;
    this.heap = heap;
    this.filterSnapshot = filterSnapshot;

    columnIndices = new HashMap<>();
    columnList = new ObjectIntMap<>();

    {
      table = view;
      // If no configuration exists for this table type yet, one is created with defaults and
      // stored in the map, so later panels of the same type reuse it instead of rebuilding it.
      final TableSet config = configs.get(table.typeId);

      if (config != null) {
        columnConfig = config;
      } else {
        columnConfig = new TableSet();
        configs.put(table.typeId, columnConfig);
        final AggregateTable aggregateTable = table.owner.aggregatesFor(filter);

        for (EventColumn column : table.getColumns()) {
          // The end-time column is the only table column left out of the default selection; its
          // derived nodes are still selected.
          if (column != table.endTimeColumn) {
            columnConfig.select(column.name);
          }

          for (DerivedNode derivedNode : aggregateTable.columnsFor(column)) {
            columnConfig.select(derivedNode.name);
          }
        }

        for (EventColumn column : aggregateTable.getColumns(table)) {
          columnConfig.select(column.name);
        }

        if (table.aggregateColumn != null) {
          columnConfig.select(table.aggregateColumn.name);
        }

        AggregateTimeColumn columnConfigAggregateColumn = aggregateTable.getNode(table);

        if (columnConfigAggregateColumn != null) columnConfig.select(columnConfigAggregateColumn.name);

        LifeTimeMetric lifeTimeMetric = aggregateTable.getEntry(table);

        if (lifeTimeMetric != null)
          columnConfig.select(lifeTimeMetric.name);
      }
    }

    // 配置列和分组信息
    add(new ActionButton("Configure columns and grouping...", e -> {
          // The dialog works on the shared columnConfig. It is applied only when accepted, and
          // then visibility and rows are recomputed so the new grouping takes effect.
          final AggregateTable aggregateTable = table.owner.aggregatesFor(filter);
          final ColumnsPanel panel = new ColumnsPanel(table, aggregateTable, columnConfig);
          if (!panel.showDialog("Configure Columns and Grouping").isAccepted()) {
            return;
          }

          panel.applyTo(columnConfig);
          updateColumnVisibility();

          refresh();
        }),
        new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(5, 5, 5, 10)));

    // Expand and collapse only matter for grouped rows; rebuildRows hides both buttons when no
    // grouping is configured.
    expandButton = new ActionButton("Expand all", new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        treeTable.expandAll();
      }
    });
    add(expandButton, new GridConstraints(1, 0, 1, 1, 0.0,
        0.0, Anchor.WEST, Fill.NONE, new Insets(5, 5, 5, 10)));

    collapseButton = new ActionButton("Collapse all", new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        treeTable.collapseAll();
      }
    });
    add(collapseButton, new GridConstraints(2, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(5, 5, 5, 10)));

    add(new JLabel(), new GridConstraints(3, 0, 1, 1, 1.0,
        0.0, Anchor.WEST, Fill.NONE));

    // Collects each other table of the same owner whose parent foreign key targets this table's
    // type id; each becomes a child tab below the table.
    final ArrayList<EventTable> childTables = new ArrayList<>();
    for (@SuppressWarnings("ShadowedName") EventTable table : EventTreePanel.this.table.owner.getTables()) {
      if (table == EventTreePanel.this.table) {
        continue;
      }

      final ForeignKeyColumn parentKey = table.getParent();
      if (parentKey == null || parentKey.getTargetTableId() != EventTreePanel.this.table.typeId) {
        continue;
      }

      childTables.add(table);
    }

    // Must exist before RowTableModel is built, because addColumn asks it for comparators and
    // renderers.
    this.columnModel = new ColumnModel(table);

    this.treeTable = new TreeTableBuilder<Row>()
        .withModel(new RowTableModel()).withEmptyText("No events to show").withColor(Palette.of(view.getFullName())).build();
    this.treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    final ActionGroup actions = new ActionGroup();

    actions.add(new ActionGroup.SeparatorAction("View in"));
    actions.add(new TimelineAction());
    actions.add(new CallTreeAction());
    actions.add(new ObjectAction());
    actions.add(ActionGroup.DEFAULT_SEPARATOR);
    // Column-specific actions from the column model sit between the navigation actions and the
    // filter actions in the popup menu.
    actions.add(columnModel.createActions(this.treeTable, heap));
    actions.add(ActionGroup.DEFAULT_SEPARATOR);
    // One action includes the selected events and one excludes them; both get their filter from
    // createFilter.
    actions.add(new FilterAction(true));
    actions.add(new FilterAction(false));
    actions.add(ActionGroup.DEFAULT_SEPARATOR);
    actions.add(new GeneralActions());

    PopupMenus.install(this.treeTable, actions);

    // Runs after the tree table is built, because building RowTableModel is what fills
    // columnIndices.
    updateColumnVisibility();

    final JComponent rootComponent;
    if (!childTables.isEmpty()) {
      final SplitPanel tabsHolder = new SplitPanel(SplitPanel.Mode.TOP_AND_BOTTOM);
      tabsHolder.setFirst(new TableScrollPane(this.treeTable));

      // Child tabs are fixed by the schema, so none of them can be closed.
      tabbedPane = new TabbedPane() {
        @Override
        public boolean isClosable(int index) {
          return false;
        }
      };

      childTables.sort(EventSelectionPanel.EVENT_ORDER);

      for (EventTable childTable : childTables) {
        // Each child receives this panel as parent and this table as filterSnapshot, and shares
        // configs and the session observable. Its own child tables are built recursively in the
        // same way.
        final EventTreePanel panel =
            new EventTreePanel(context, this.navigator, this, heap, childTable, this.table, this.filter, configs, repository);

        // The title is taken before any refresh, so a child's shown count is still zero here;
        // refresh rewrites the tab title later.
        tabbedPane.addTab(panel.getTitle(), null, panel);
      }

      tabsHolder.setSecond(tabbedPane);

      rootComponent = tabsHolder;
    } else {
      this.tabbedPane = null;
      rootComponent = new TableScrollPane(this.treeTable);
    }

    this.add(rootComponent, new GridConstraints(0, 1, 4, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

    // 回调
    new SelectionTracker<Row>(this.treeTable) {
      @Override
      @NotNull
      protected Object keyOf(@NotNull Row row) {
        final Object $result = row.getKey();
        assert $result != null;
        return $result;
      }

      @Override
      protected void onSelectionChanged(@Nullable Row item) {
        syncTabSelection();
      }
    };

    // 刷新
    this.subscription = repository.filter(new DistinctPairFilter())
        .observeOn(EventQueueScheduler.getInstance()).subscribe(profilingSession -> {
          refresh();
        });
  }

  @Override
  public void removeNotify() {
    // Stops refreshes once the panel leaves the component hierarchy; the subscription is created
    // in the constructor and is never renewed.
    ObservableUtils.disposeQuietly(subscription);

    super.removeNotify();
  }

  /**
   * 返回标题：表名及行数
   */
  @NotNull
  public String getTitle() {
    // Gives "name (total)", or "name (shown/total)" when the table has a parent table; for example
    // 12 accepted events out of 340 read as "name (12/340)", with counts passed through
    // TimeLabels.formatCount. The total comes from the filter when one is set.
    Preconditions2.requireNonNegative(rowCount);

    final StringBuilder builder = new StringBuilder();

    builder.append(table.getName()).append(" (");
    if (table.getParentTable() != null) {
      builder.append(TimeLabels.formatCount(rowCount)).append('/');
    }

    final int totalCount;
    if (filter == null) {
      totalCount = table.getRowCount();
    } else {
      totalCount = filter.countFor(table);
    }

    builder.append(TimeLabels.formatCount(totalCount)).append(")");

    final String s = builder.toString();
    assert s != null;
    return s;
  }

  /**
   * A column is shown only if it is selected. Derived-node columns are also hidden unless grouping
   * is active, because only then do group rows carry their aggregated values.
   */
  private void updateColumnVisibility() {
    for (@SuppressWarnings("ShadowedName") Map.Entry<EventColumn, Integer> entry : columnIndices.entrySet()) {
      final EventColumn column = entry.getKey();
      final int index = entry.getValue();

      treeTable.setColumnVisible(index, columnConfig.isSelected(column.name) &&
          (columnConfig.hasIntersection() || !(column instanceof DerivedNode))
      );
    }
  }

  /**
   * Each child tab receives the same row and refreshes itself, so a selection change in a parent
   * rebuilds every child.
   */
  private void syncTabSelection() {
    if (tabbedPane == null) {
      return;
    }

    final Row selectedItem = treeTable.getSelectedItem();

    for (int i = 0, count = tabbedPane.getTabCount(); i < count; i++) {
      @SuppressWarnings("ShadowedName") final EventTreePanel tab = (EventTreePanel) tabbedPane.getComponentAt(i);
      tab.setSelectedRow(selectedItem);
    }
  }

  private void setSelectedRow(@Nullable Row row) {
    // Only child panels have a parent selection to follow, hence the non-null parent requirement.
    Preconditions2.requireNonNull(parent);
    this.selectedRow = row;
    refresh();
  }

  /**
   * After rows are rebuilt and the model is reloaded, the panel updates its own title in the
   * nearest TabbedPane and PanelList ancestors, matching itself by identity.
   */
  private void refresh() {
    rebuildRows();
    treeTable.reload();

    Preconditions2.requireNonNegative(rowCount);

    {
      final TabbedPane tabbedPane = SwingUtils.getAncestorOfClass(TabbedPane.class, this);
      if (tabbedPane != null) {
        for (int i = 0, count = tabbedPane.getTabCount(); i < count; i++) {
          if (tabbedPane.getComponentAt(i) == this) {
            tabbedPane.setTitleAt(i, getTitle());
            break;
          }
        }
      }
    }

    {
      final PanelList<?> componentTabbedPane = SwingUtils.getAncestorOfClass(PanelList.class, this);
      if (componentTabbedPane != null) {
        for (int i = 0, count = componentTabbedPane.getPageCount(); i < count; i++) {
          if (componentTabbedPane.getPageComponent(i) == this) {
            componentTabbedPane.setTitleAt(i, getTitle());
            break;
          }
        }
      }
    }
  }

  private long cellValue(int rowId, @NotNull EventColumn column) {
    return cellValue(rowId, column, table);
  }

  /**
   * Open-ended end-time or wall-time cells yield NONE, foreign-key cells yield the resolved master
   * row, and all other cells yield the column's raw value.
   */
  public static long cellValue(int rowId,
                               @NotNull EventColumn column,
                               @NotNull EventTable table) {
    if (isNullCell(rowId, column, table)) {
      return NONE;
    } else if (column instanceof ForeignKeyColumn) {
      final ForeignKeyColumn foreignKeyColumn = (ForeignKeyColumn) column;
      return foreignKeyColumn.resolveMasterRow(rowId);
    } else {
      return column.getValueAt(rowId);
    }
  }

  private void rebuildRows() {
    // Re-reads the table by type id from the current state, so the table reference set by the
    // constructor is replaced here.
    table = heap.getState().getEvents().getTable(table.typeId);
    expandButton.setVisible(columnConfig.hasIntersection());

    collapseButton.setVisible(columnConfig.hasIntersection());

    // rows and rowCount are reset before the early return, so a child with no parent selection
    // ends up empty with a count of zero.
    this.rows.clear();
    rowCount = 0;

    if (parent != null && selectedRow == null) {
      return;
    }

    // Restricts events to the parent's selection. The master column is set only for child panels,
    // and its target type must equal the parent table's type id. Without a master column every
    // event passes.
    final class MyFilter {
      @Nullable
      private ForeignKeyColumn masterColumn;

      public MyFilter() {
        if (filterSnapshot != null) {
          masterColumn = table.requireParent();
          Preconditions2.requireEqual(masterColumn.getTargetTableId(), filterSnapshot.typeId);
        }
      }

      public boolean accepts(int candidateId) {
        if (masterColumn == null) {
          return true;
        } else {
          // ObjectRow.matches compares against the single event index and GroupRow.matches checks
          // group membership, so a selected group admits the children of every event in it.
          return selectedRow != null && selectedRow.matches(masterColumn.getMasterRow(candidateId));
        }
      }
    }

    final MyFilter filterPredicate = new MyFilter();

    if (columnConfig.hasIntersection()) {
      columnList.clear();

      // Assigns the next free slot to each column. Null columns, columns already present and
      // columns not selected in the configuration are skipped, so the order of add calls fixes the
      // slot layout.
      final class Adder {
        public void add(@Nullable EventColumn column) {
          if (column == null) {
            return;
          }

          if (columnList.contains(column)) {
            return;
          }

          if (!columnConfig.isSelected(column.name)) {
            return;
          }

          columnList.put(column, columnList.size());
        }
      }

      final Adder adder = new Adder();

      // Grouping columns are added first, so they take slots 0 to groupColumnCount - 1, ahead of
      // every aggregate slot.
      for (String name : columnConfig.getIntersection()) {
        adder.add(table.getColumn(name));
      }

      groupColumnCount = columnList.size();
      AggregateTable aggregateTable = table.owner.aggregatesFor(filter);

      for (AggregateColumn aggregateColumn : aggregateTable.getColumns(table)) {
        adder.add(aggregateColumn);
      }

      for (EventColumn column : table.getDataColumns()) {
        if (column.isMarkerLike()) {
          adder.add(column);
        }

        for (DerivedNode derivedNode : aggregateTable.columnsFor(column)) {
          adder.add(derivedNode);
        }
      }

      adder.add(table.aggregateColumn);
      adder.add(aggregateTable.getNode(table));

      // 只按分组列比较
      final StrategyHashMap<long[], GroupRow> groups = new StrategyHashMap<>(new HashingStrategy<long[]>() {
        @Override
        public int computeHashCode(@NotNull long[] item) {
          return Long.hashCode(item[0]);
        }

        @Override
        public boolean areEqual(@NotNull long[] a, @NotNull long[] b) {
          for (int i = 0; i < groupColumnCount; i++) {
            if (a[i] != b[i]) {
              return false;
            }
          }
          return true;
        }
      });

      for (IndexIterator iterator = table.iterator(filter); iterator.hasNext(); ) {
        final int id = iterator.nextIndex();
        if (!filterPredicate.accepts(id)) {
          continue;
        }

        // Sized for every slot, but only grouping slots are filled here; aggregate slots start at
        // zero and GroupRow.accumulate fills them. The first array of each group is both the map
        // key and the group's values, and accumulate changes only slots that equality ignores.
        final long[] combination = new long[columnList.size()];

        for (String columnName : columnConfig.getIntersection()) {
          final EventColumn column = table.getColumn(columnName);
          combination[columnList.indexOf(column)] = cellValue(id, column);
        }
        GroupRow group = groups.get(combination);
        if (group == null) {
          group = new GroupRow(combination);
          groups.put(combination, group);
          rows.add(group);
        }

        group.accumulate(id, this);
        // Counts accepted events, so with grouping the count can exceed the number of top-level
        // rows.
        ++rowCount;
      }
    } else {
      for (IndexIterator iterator = table.iterator(filter); iterator.hasNext(); ) {
        final int id = iterator.nextIndex();
        if (!filterPredicate.accepts(id)) {
          continue;
        }

        rows.add(new ObjectRow(id));
        ++rowCount;
      }
    }
  }

  /**
   * Matches the argument against ObjectRow.rowIndex, looking at top-level event rows and at the
   * children of each group row as supplied by the data model. When nothing matches, the selection
   * is left unchanged.
   */
  private void selectRow(int callTreeNodeId) {
    // A panel with no rows yet, for example one whose refresh has not run, is rebuilt before the
    // search.
    if (rows.isEmpty()) {
      refresh();
    }

    ObjectRow rowToSelect = null;

    for (Row row : rows) {
      if (row instanceof GroupRow) {
        Row[] items = treeTable.getDataModel().getAllChildren(row);
        for (Row child : items) {
          final ObjectRow item = (ObjectRow) child;
          if (item.rowIndex == callTreeNodeId) {
            rowToSelect = item;
            break;
          }
        }
      } else {
        ObjectRow item = (ObjectRow) row;
        if (item.rowIndex == callTreeNodeId) {
          rowToSelect = item;
          break;
        }
      }
    }

    if (rowToSelect == null) {
      return;
    }

    treeTable.selectValue(rowToSelect);
    SwingUtils2.scrollToLeadSelection(treeTable);
  }

  /*package*/ void select(@NotNull ObjectIntMap<EventTable> selection, boolean focusTable) {
    if (!selection.containsKey(this.table)) {
      return;
    }

    selectRow(selection.indexOf(this.table));
    syncTabSelection();

    final Holder<EventTreePanel> selectedTabHolder = new Holder<>();
    if (tabbedPane != null) {
      selection.forEachWhile(table -> {
        final EventTreePanel tab = findTab(table);
        if (tab != null) {
          selectedTabHolder.set(tab);
          return false;
        } else {
          return true;
        }
      });
    }

    final EventTreePanel selectedTab = selectedTabHolder.get();

    if (selectedTab != null) {
      Preconditions2.requireNonNull(tabbedPane).setSelectedComponent(selectedTab);
      selectedTab.select(selection, focusTable);
    } else if (focusTable) {
      SwingUtils2.focusComponent(treeTable);
    }
  }

  /*package*/ void propagateSelection(@NotNull HashSet<EventTable> visitors) {
    if (!visitors.contains(table)) return;

    if (tabbedPane == null) {
      return;
    }

    for (EventTable visitor : visitors) {
      final EventTreePanel tab = findTab(visitor);
      if (tab != null) {
        tab.propagateSelection(visitors);
        tabbedPane.setSelectedComponent(tab);
        break;
      }
    }
  }

  /**
   * Matches by table type id, not by table identity, because each panel swaps its table instance
   * on every rebuild.
   */
  private @Nullable EventTreePanel findTab(@NotNull EventTable visitor) {
    Preconditions2.requireNonNull(tabbedPane);

    for (int i = 0, count = tabbedPane.getTabCount(); i < count; i++) {
      final EventTreePanel treePanel = (EventTreePanel) tabbedPane.getComponentAt(i);
      if (treePanel.table.typeId == visitor.typeId) {
        return treePanel;
      }
    }

    return null;
  }

  /**
   * Picks a format by column role. Frame-column ids become method names, primary-column ids become
   * thread names, nested and string columns look up the session string pool, and any other column
   * type throws UnexpectedValueException. The value -2 that GroupRow gives for columns outside its
   * key formats as an empty string in the frame branch.
   */
  public static @NotNull String formatValue(long rawValue,
                                            @NotNull EventColumn column,
                                            @NotNull EventTable table,
                                            @NotNull Database heap) {
    final ProfileData session = table.owner.getContext();

    if (table.frameColumn != null && column.columnIndex == table.frameColumn.columnIndex) {
      final int id = (int) rawValue;
      if (id == -2) {
        return "";
      }

      final String result = formatObjectId(heap, id, true, false);
      if (result != null) {
        return result;
      }
    } else if (table.primaryColumn != null && column.columnIndex == table.primaryColumn.columnIndex) {
      final String result = formatClassName(heap, (int) rawValue);
      if (result != null) {
        return result;
      }
    } else if (column.isNested()) {
      final int id = (int) rawValue;
      // Ids of zero or below have no pooled string and show as empty.
      return id > 0 ? Strings.normalize(session.lookupString(id)) : "";
    } else if (column instanceof StringColumn) {
      final int id = (int) rawValue;
      if (id <= 0) {
        return "";
      }

      // An id missing from the pool shows as "<unknown id>", for example "<unknown 17>"; a found
      // string goes through the environment's getAgentOptions.
      final String string = session.lookupString(id);
      if (string == null) {
        final String result = "<unknown " + id + ">";
        if (result != null) {
          return result;
        }
      } else {
        final String agentOptions = session.getEnvironment().getAgentOptions(string);
        if (agentOptions != null) {
          return agentOptions;
        }
      }
    } else {
      throw new UnexpectedValueException(column);
    }

    throw new IllegalStateException();
  }

  /**
   * Resolves the id through the thread table. NONE gives "<Not closed>" and -2 or 0 give an empty
   * string, so only other ids reach the lookup.
   */
  public static @NotNull String formatClassName(@NotNull Database heap, int classFrameId) {
    if (classFrameId == EventTreePanel.NONE) {
      return "<Not closed>";
    } else if (classFrameId == -2) {
      return "";
    } else if (classFrameId == 0) {
      return "";
    } else {
      final ThreadInfo info = heap.getState().getThreadTable().get(classFrameId);
      final String name = info.getName();
      assert name != null;
      return name;
    }
  }

  /**
   * Zero shows as "-" and NONE as "<Not closed>"; every other id is resolved to a method name by
   * formatObjectName.
   */
  public static @NotNull String formatObjectId(@NotNull Database heap,
                                               int id,
                                               boolean innermost,
                                               boolean detailed) {
    String result;
    if (id == 0) {
      result = "-";
    } else if (id == EventTreePanel.NONE) {
      result = "<Not closed>";
    } else {
      result = formatObjectName(heap.getState(), id, innermost, detailed);
    }

    assert result != null;
    return result;
  }

  private static @NotNull String formatObjectName(@NotNull ProfilingSession session,
                                                  int nodeId,
                                                  boolean innermost,
                                                  boolean detailed) {
    // Works on a copy of the column cache; the loop below reads it to decide whether to move up
    // the stack.
    final PooledMarker buffers = session.getColumnCache().copy();
    int frameId = session.getEventStart(nodeId);
    if (frameId == 0) {
      return "-";
    }

    if (innermost) {
      final FrameTable stackTable = session.getStackTable();
      // With innermost set, moves from the event's start frame to parent frames while the cache
      // marks the current frame, stopping at the first unmarked frame or when the parent id is 0.
      while (buffers.get(frameId)) {
        final int parentFrameId = stackTable.parentFrame(frameId);
        if (parentFrameId == 0) {
          break;
        }
        frameId = parentFrameId;
      }
    }

    final MethodInfo rawObject = session.requireMethod(frameId);

    // Non-Java methods show their bare name. Java methods show the simple owner and method name,
    // or with detailed set, the qualified owner, name and formatted signature.
    if (rawObject.isNonJava()) {
      final String name = rawObject.getName();
      if (name != null) {
        return name;
      }
    } else {
      if (detailed) {
        final String result = rawObject.getOwner().getQualifiedName() + "." + rawObject.getName() + rawObject.getSignature().format();
        if (result != null) {
          return result;
        }
      } else {
        final String result = rawObject.getOwner().getSimpleName() + "." + rawObject.getName();
        if (result != null) {
          return result;
        }
      }
    }

    throw new IllegalStateException();
  }

  /**
   * The index stored is the column set's size before the add, which is the new column's position.
   */
  private void registerColumn(@NotNull ColumnSet<Row> columns,
                              @NotNull TreeColumn<Row> column,
                              @NotNull EventColumn objectColumn) {
    columnIndices.put(objectColumn, columns.size());
    columns.add(column);
  }

  private void addColumn(@NotNull ColumnSet<Row> columns, @NotNull EventColumn field) {
    registerColumn(columns,
        new TreeColumn<Row>(
            field.getName(),
            columnModel.comparatorFor(field),
            columnModel.rendererFor(heap, field),
            field.getDescription()),
        field);
  }

  private void addOptionalColumn(@NotNull ColumnSet<Row> columns, @Nullable EventColumn column) {
    if (column != null) addColumn(columns, column);
  }

  /**
   * Only end-time and wall-time cells of open-ended events count as null; every other cell holds a
   * value.
   */
  public static boolean isNullCell(int id, @NotNull EventColumn column,
                                   @NotNull EventTable table) {

    if (column == table.endTimeColumn || column instanceof WallTimeMetric) {
      return table.isOpenEnded(id);
    }

    return false;
  }

  /**
   * Common base for the two row kinds. The column model formats and sorts cells through valueFor
   * and formatCell.
   */
  private static abstract class Row implements ColumnRenderers.ObjectLike {
    public static final Row[] EMPTY = new Row[0];

    public abstract boolean matches(int id);

    public abstract long valueFor(@NotNull EventColumn column,
                                  @NotNull EventTreePanel panel);

    public abstract @NotNull Object getKey();

    @NotNull
    public final String formatCell(@NotNull EventColumn column,
                                   @NotNull EventTreePanel eventTreePanel,
                                   @NotNull Database heap) {
      final String result = formatValue(valueFor(column, eventTreePanel), column, eventTreePanel.table, heap);
      assert result != null;
      return result;
    }
  }

  /**
   * Stands for a single event. Its key is the boxed row index, so selection follows the same event
   * across reloads.
   */
  private static final class ObjectRow extends Row implements ColumnRenderers.ObjectRef, IdNode {
    /**
     * 指代 EventTable 中的一行
     */
    private final int rowIndex;

    public ObjectRow(int id) {
      this.rowIndex = Preconditions2.requireNonNegative(id);
    }

    @Override
    public boolean matches(int id) {
      return id == rowIndex;
    }

    @Override
    public long valueFor(@NotNull EventColumn field, @NotNull EventTreePanel panel) {
      return panel.cellValue(rowIndex, field);
    }

    @Override
    public @NotNull Object getKey() {
      final Integer $result = rowIndex;
      assert $result != null;
      return $result;
    }

    @Override
    public int getId() {
      return rowIndex;
    }
  }

  /**
   * Stands for one grouping key. values uses the slot layout of the panel's columnList, and
   * indices lists the member events in the order they were added.
   */
  private static final class GroupRow extends Row implements ColumnRenderers.ObjectSet {
    @NotNull
    private final long[] values;

    @NotNull
    private final IntCollection indices;

    public GroupRow(@NotNull long[] argumentsValues) {
      values = argumentsValues;
      indices = new IntCollection();
    }

    @Override
    @NotNull
    public IntCollection getObjects() {
      final IntCollection $result = indices;
      assert $result != null;
      return $result;
    }

    @Override
    public boolean matches(int id) {
      return indices.contains(id);
    }

    /**
     * Columns that have no slot in the key give -2, which formatValue shows as an empty string in
     * the frame branch.
     */
    @Override
    public long valueFor(@NotNull EventColumn column, @NotNull EventTreePanel eventTreePanel) {
      if (!eventTreePanel.columnList.contains(column)) {
        return -2;
      } else {
        return values[eventTreePanel.columnList.indexOf(column)];
      }
    }

    /**
     * Returns a copy, so later accumulate calls cannot change a key that was already handed out.
     */
    @Override
    public @NotNull Object getKey() {
      final Object $result = ArrayUtil.copyOf(values);
      assert $result != null;
      return $result;
    }

    /**
     * Each event may be added only once. Grouping slots are skipped; indexed columns are merged
     * with their aggregation rule and all others are summed. For example, a summed slot holding 5
     * becomes 13 when an event with value 8 is added.
     */
    public void accumulate(int id, @NotNull EventTreePanel eventTreePanel) {
      Preconditions2.requireFalse(indices.contains(id));

      indices.add(id);

      eventTreePanel.columnList.forEach((column, index) -> {
        if (index < eventTreePanel.groupColumnCount) return true;
        if (column.isIndexed()) {
          values[index] = AggregateColumn.combine(((AggregateColumn) column).aggregation, values[index], column.getValueAt(id));
        } else {
          values[index] += column.getValueAt(id);
        }
        return true;
      });
    }
  }

  /**
   * The first column counts the events of a group row ("1 row", "3 rows") or shows "#" followed by
   * the event's table row index; data columns follow.
   */
  public final class RowTableModel extends AbstractTreeModel<Row> {
    public RowTableModel() {
      super(Row.EMPTY);

      add(new TreeColumn<Row>(
              "Row",
              Comparator.comparingInt(this::rowCount),
              new ElementBuilder<Row>() {
                @Override
                protected void configure(@NotNull com.alvero.ae.tree.ActionContext<? extends Row> context) {
                  final Row row = context.value;
                  if (row instanceof GroupRow) {
                    final int rows = rowCount(row);

                    addText(TimeLabels.formatCount(rows));
                    addText(rows == 1 ? " row" : " rows");
                  } else {
                    addText("#");
                    addText(Integer.toString(table.getRowIndex(((ObjectRow) row).rowIndex)));
                  }
                }
              })
      );

      // Column order: each data column followed by its derived nodes (with the object column
      // placed after a column named "Class"), then the optional special columns, then the table's
      // aggregate columns. Each is registered in columnIndices as it is added.
      final ColumnSet<Row> columns = getColumnSet();
      final AggregateTable aggregateTable = table.owner.aggregatesFor(filter);

      for (EventColumn column : table.getDataColumns()) {
        addColumn(columns, column);

        if (table.objectColumn != null && column.getName().equals("Class")) {
          addColumn(columns, table.objectColumn);
        }

        for (DerivedNode derivedColumn : aggregateTable.columnsFor(column)) {
          addColumn(columns, derivedColumn);
        }
      }

      addOptionalColumn(columns, table.aggregateColumn);
      addOptionalColumn(columns, aggregateTable.getNode(table));
      addOptionalColumn(columns, aggregateTable.getEntry(table));
      addOptionalColumn(columns, table.primaryColumn);
      addOptionalColumn(columns, table.frameColumn);
      addOptionalColumn(columns, table.timeColumn);
      addOptionalColumn(columns, table.endTimeColumn);
      addOptionalColumn(columns, table.exceptionColumn);

      for (EventColumn column : aggregateTable.getColumns(table)) {
        addColumn(columns, column);
      }
    }

    /**
     * Sort key for the first column: member count for groups, table row index for single events.
     */
    private int rowCount(@NotNull Row row) {
      if (row instanceof GroupRow) {
        return ((GroupRow) row).indices.size();
      } else if (row instanceof ObjectRow) {
        return table.getRowIndex(((ObjectRow) row).rowIndex);
      } else {
        throw new IllegalArgumentException("Unknown row: " + row);
      }
    }

    @Override
    public @NotNull Object valueOf(@NotNull Row row) {
      final Object $result = row.getKey();
      assert $result != null;
      return $result;
    }

    @Override
    @NotNull
    protected Row[] allRows() {
      final Row[] $result = rows.toArray(Row.EMPTY);
      assert $result != null;
      return $result;
    }

    @Override
    @NotNull
    protected Row[] childRows(@NotNull Row parent) {
      if (parent instanceof GroupRow) {
        final GroupRow groupRow = (GroupRow) parent;
        final int[] ints = groupRow.indices.toArray();

        final ObjectRow[] array = new ObjectRow[ints.length];
        for (int i = 0; i < ints.length; i++) {
          array[i] = new ObjectRow(ints[i]);
        }

        if (array != null) {
          return array;
        }
      } else {
        final Row[] result = Row.EMPTY;
        if (result != null) {
          return result;
        }
      }

      throw new IllegalStateException();
    }

    public @NotNull Database getHeap() {
      final Database $result = heap;
      assert $result != null;
      return $result;
    }

    public @NotNull EventTable getSnapshot() {
      final EventTable $result = table;
      assert $result != null;
      return $result;
    }
  }

  /**
   * Builds a span filter from the selected row: every member event of a group, or the single
   * event, each with all its descendants from the event index.
   */
  @NotNull
  private EventIndexFilter createFilter(boolean exclusive) {
    final SpanListFilter result = new SpanListFilter(heap, exclusive);

    final Row row = treeTable.getSelectedItem();
    if (row instanceof GroupRow) {
      final GroupRow groupRow = (GroupRow) row;
      groupRow.indices.forEach(objectId -> {
        addIndex(result, objectId);
        return true;
      });
    } else {
      addIndex(result, ((ObjectRow) row).rowIndex);
    }

    assert result != null;
    return result;
  }

  /**
   * Adds the event and then walks its children depth first, so the whole subtree under the event
   * lands in the filter.
   */
  private void addIndex(@NotNull SpanListFilter result, int objectId) {
    result.addSpan(objectId);
    final IntCollection children = heap.getState().getEvents().eventIndex.getChildren(objectId);
    if (children != null) {
      children.forEach(childId -> {
        addIndex(result, childId);
        return true;
      });
    }
  }

  private class FilterAction extends ViewEventsAction {
    protected FilterAction(boolean excluding) {
      super(context, heap, navigator, excluding);
    }

    @Nullable
    @Override
    protected EventTable getSelectedNode() {
      // Reports this panel's table only while some row is selected.
      return treeTable.getSelectedItem() == null ? null : table;
    }

    @NotNull
    @Override
    protected EventIndexFilter createThreadView(boolean exclusive) {
      final EventIndexFilter result = createFilter(exclusive);
      assert result != null;
      return result;
    }
  }

  private final class TimelineAction extends AppAction {
    public TimelineAction() {
      super();
      setName("View in Timeline");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      UsageTracker.track(context);

      final int id = getSelectedId();

      navigator.navigateTo(new RecordRef(
          table, id));
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(treeTable.getSelectedItem() != null);
    }
  }

  /**
   * A group is represented by its last member event; a single row by its own index.
   */
  private int getSelectedId() {
    final Row item = treeTable.getSelectedItem();
    if (item instanceof GroupRow) {

      return Preconditions2.requireNonNull(((GroupRow) item).indices.last());
    } else {
      return ((ObjectRow) item).rowIndex;
    }
  }

  private final class CallTreeAction extends AppAction {
    public CallTreeAction() {
      super();
      setName("View in Call Tree");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      int $objectId;
      final Row item = treeTable.getSelectedItem();
      if (!(item instanceof GroupRow)) {
        $objectId = ((ObjectRow) item).rowIndex;
      } else {
        // 取有调用树节点的最小事件
        final PortHolder first = new PortHolder(Integer.MAX_VALUE);
        final GroupRow groupRow = (GroupRow) item;
        groupRow.indices.forEach(id -> {
          if (table.getCallTreeNodeId(id) > 0) {
            first.set(Math.min(id, first.get()));
          }
          return true;
        });

        $objectId = first.get() == Integer.MAX_VALUE ? 0 : first.get();
      }

      navigator.showCallTree(table, $objectId);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setEnabled(treeTable.getSelectedItem() != null);
    }
  }

  private final class ObjectAction extends SelectionAction {
    @Override
    protected @Nullable RecordRef getRecord(@NotNull ActionContext context) {
      // Gives a record only while a row is selected, using the same id choice as the timeline
      // action.
      return treeTable.getSelectedItem() == null ? null : new RecordRef(table, getSelectedId());
    }
  }

  /**
   * Adapts ColumnRenderers to this panel's rows; cell values and text come from Row.valueFor and
   * Row.formatCell.
   */
  private final class ColumnModel extends ColumnRenderers<Row> {
    private ColumnModel(@NotNull EventTable table) {
      super(context, table);
    }

    @Override
    protected boolean isClosedFor(@NotNull Row firstRow, @NotNull EventColumn field) {
      // True only for single-event rows while grouping is active and the configuration reports the
      // field as available.
      return
          columnConfig.hasIntersection()
              && columnConfig.isAvailable(field.name)
              && firstRow instanceof ObjectRow;
    }

    @NotNull
    @Override
    protected String formatRow(@NotNull Row row, @NotNull EventColumn field) {
      final String result = row.formatCell(field, EventTreePanel.this, heap);
      assert result != null;
      return result;
    }

    @Override
    protected long rowValue(@NotNull Row row, @NotNull EventColumn column) {
      return row.valueFor(column, EventTreePanel.this);
    }
  }
}
