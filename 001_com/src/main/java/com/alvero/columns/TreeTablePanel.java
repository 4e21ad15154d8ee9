package com.alvero.columns;

import com.alvero.actions.CopyColumnValueAction;
import com.alvero.di.AppComponent2;
import com.alvero.graph.AggregateTimeColumn;
import com.alvero.graph.Database;
import com.alvero.graph.DelegatingNode;
import com.alvero.graph.DerivedNode2;
import com.alvero.graph.EventColumn;
import com.alvero.graph.EventFilter;
import com.alvero.graph.EventRangeFilter;
import com.alvero.graph.EventTable;
import com.alvero.graph.ForeignKeyColumn;
import com.alvero.graph.FrameTable;
import com.alvero.graph.IntCursor;
import com.alvero.graph.LifeTimeColumn;
import com.alvero.graph.Method;
import com.alvero.graph.NodeKind;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.RecordRef;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.StringValue;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.WallTimeMetric;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.rx.RxUtils;
import com.alvero.rx.EdtScheduler;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ClosableTabbedPane;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.FocusRestorer;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Position;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.context.ActionContext;
import com.alvero.export.ExportSection;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ui.table.IdentityItem;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.SelectionWatcher;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util.collections.HashStrategy;
import com.alvero.util.collections.IdMap;
import app.hash.IntBitSet;
import app.hash.IntMap;
import app.hash.ObjectIndexMap;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.Counter;
import com.alvero.util2.FileFilterSelection;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the events of one table, either flat or grouped by the columns the name filter matches. It
 * holds one child panel tab for every table whose parent foreign key points here. Selecting a row
 * here filters the rows of every child tab.
 */
public final class TreeTablePanel extends JPanel {
  /**
   * Returned by rawCellValue for hidden cells. GroupRow uses NO_VALUE - 1 (-2) for columns it has
   * no value for.
   */
  static final long NO_VALUE = -1;

  @NotNull
  private final AppComponent2 session;
  @NotNull
  private final Database snapshot;
  @Nullable
  private final EventTable parentNode;

  @NotNull
  private final DataView<Row> table;
  @NotNull
  private final CellModel columnModel;
  /**
   * Top-level rows only. The events inside a group are produced by TreeModel2.childRows.
   */
  @NotNull
  private final ArrayList<Row> rows = new ArrayList<>(1);
  @Nullable
  private final ClosableTabbedPane tabs;
  @NotNull
  private final NameFilter columns;
  @NotNull
  private final HashMap<EventColumn, Integer> columnIndices;
  @Nullable
  private final TreeTablePanel parentPanel;
  @NotNull
  private final ActionButton collapseAllButton;
  @NotNull
  private final ActionButton expandAllButton;
  @NotNull
  private final Disposable subscription;

  @NotNull
  EventTable node;
  /**
   * Limits which ids are iterated and counted; null means every id of the table.
   */
  @Nullable
  private final EventFilter selection;
  /**
   * Maps each column used in grouped mode to its slot in a group key. It is refilled on every
   * grouped rebuild.
   */
  @NotNull
  private final ObjectIndexMap<EventColumn> visibleColumns;
  /**
   * Number of leading key slots that hold grouping values; the slots after them accumulate.
   */
  private int groupCount;
  /**
   * Counts events, not top-level rows. In grouped mode this is the total membership of all groups.
   */
  private int rowCount;
  /**
   * Set only in child panels, from the parent's selection; null until the parent has a selected
   * row.
   */
  @Nullable
  private Row selectedRow;
  @NotNull
  private final EventsPanel navigator;

  /**
   * Builds the table, the popup actions and, recursively, one child panel per child table. No rows
   * are filled here. The first rebuild comes from an invalidation event, a parent selection, the
   * columns dialog or removeEventRow.
   */
  public TreeTablePanel(@NotNull AppComponent2 session, @NotNull EventsPanel navigator, @Nullable TreeTablePanel parentPanel,
      @NotNull Database snapshot, @NotNull EventTable node, @Nullable EventTable parentNode, @Nullable EventFilter selection,
      @NotNull IntMap<NameFilter> filters, @NotNull Observable<ProfilingContext> invalidateEvents) {
    super(new GridBagLayout());
    UsageStatistics.withClassName(this);

    this.session = session;
    this.navigator = navigator;
    this.parentPanel = parentPanel;
    this.selection = selection;

    this.snapshot = snapshot;
    this.parentNode = parentNode;
    this.columnIndices = new HashMap<>();
    this.visibleColumns = new ObjectIndexMap<>();
    this.node = node;
    // Column settings are shared per table id through the filters map, which is also passed to
    // every child panel. Defaults are built only the first time a table is seen.
    NameFilter names = filters.get(node.id);
    if (names != null) {
      this.columns = names;
    } else {
      columns = new NameFilter();
      filters.put(node.id, columns);

      NodeKind kind = node.owner.getNodeKind(selection);
      for (EventColumn c : node.getColumns()) {
        // The end time column is left out of the defaults; every other column of the table, plus
        // its delegates, is included.
        if (c != node.endTimeColumn) {
          columns.include(c.name);
        }
        for (DelegatingNode q : kind.getDelegates(c)) {
          columns.include(q.name);
        }
      }
      for (EventColumn c : kind.getDerivedColumns(node)) {
        columns.include(c.name);
      }
      if (node.aggregateTimeColumn != null) {
        columns.include(node.aggregateTimeColumn.name);
      }
      AggregateTimeColumn column = kind.getAggregateTimeColumn(node);
      if (column != null) {
        columns.include(column.name);
      }
      LifeTimeColumn column2 = kind.getLifeTimeColumn(node);
      if (column2 != null) {
        columns.include(column2.name);
      }
    }
    // The handler reads this.node rather than the constructor argument, because rebuildRows
    // replaces node with the current table object.
    add(new ActionButton("Configure columns and grouping...", event -> {
      NodeKind kind = this.node.owner.getNodeKind(this.selection);

      ColumnsPanel panel = new ColumnsPanel(this.node, kind, columns);
      // If the dialog is cancelled, the filter and the table stay as they were.
      if (!panel.addButton("Configure Columns and Grouping").isAccepted()) {
        return;
      }
      panel.saveSelection(columns);
      // Visibility is applied before the rebuild, which reads the same filter to decide grouping.
      applyColumnVisibility();
      update();
    }), new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(5, 5, 5, 10)));
    ActionListener call = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Expands two levels, which is every group and its events.
        table.expandTwoLevels();
      }
    };
    expandAllButton = new ActionButton("Expand all", call);
    add(expandAllButton, new GridConstraints(1, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(5, 5, 5, 10)));
    call = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        table.collapseAll();
      }
    };
    collapseAllButton = new ActionButton("Collapse all", call);
    add(collapseAllButton, new GridConstraints(2, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(5, 5, 5, 10)));

    add(new JLabel(), new GridConstraints(3, 0, 1, 1, 1.0D, 0.0D, Position.WEST, Fill.NONE));

    ArrayList<EventTable> children = new ArrayList<>();
    // Child tables are those whose parent foreign key references this table's id. The table itself
    // is skipped.
    for (EventTable child : node.owner.getTables()) {
      if (child == node) {
        continue;
      }
      ForeignKeyColumn column = child.getParentColumn();
      if (column != null && column.getMasterTableId() == node.id) {
        children.add(child);
      }
    }

    // Must be assigned before TreeModel2 is created, because its constructor builds renderers and
    // comparators through columnModel.
    columnModel = new CellModel(node);
    table = new ViewBuilder<Row>().withSource(new TreeModel2()).withName("No events to show")
        .withDisplayMode(ExportSection.tableId(node.getQualifiedName())).build();
    // With auto-resize off, columns keep their widths and the table scrolls horizontally when
    // there are many of them.
    table.setAutoResizeMode(0 /* AUTO_RESIZE_OFF*/);
    ActionGroup actions = new ActionGroup();
    actions.add(new ActionGroup.Separator("View in"));
    actions.add(new ViewInTimelineAction());
    actions.add(new ViewInCallTreeAction());
    actions.add(new ContextMenuAction());
    actions.add(ActionGroup.BLANK_SEPARATOR);
    actions.add(columnModel.createReferenceTable(table, snapshot));
    actions.add(ActionGroup.BLANK_SEPARATOR);
    actions.add(new CopyAction(true));
    actions.add(new CopyAction(false));
    actions.add(ActionGroup.BLANK_SEPARATOR);
    actions.add(new CopyColumnValueAction());
    FileChooserHelper.setPopupActions(table, actions);
    // Called after the table is built so that columnIndices, filled by TreeModel2, is complete.
    applyColumnVisibility();

    JComponent c3;
    if (!children.isEmpty()) {
      SplitPanel split = new SplitPanel(SplitPanel.Orientation.TOP_AND_BOTTOM);
      split.setFirstComponent(new TableScrollPane(table));
      // Child table tabs are fixed and cannot be closed.
      tabs = new ClosableTabbedPane() {
        @Override
        public boolean isTabClosable(int index) {
          return false;
        }
      };
      // Sorting before the tabs are added fixes the tab order.
      children.sort(EventTableComparators.EVENT_ORDER);
      for (EventTable child : children) {
        // Child panels are built recursively, with this panel as parent and this table as their
        // parentNode. They share the same filters and invalidation stream.
        TreeTablePanel tab = new TreeTablePanel(session, navigator, this, snapshot, child, node, this.selection, filters, invalidateEvents);
        // The child has not rebuilt yet, so its first title counts 0 shown rows.
        tabs.addTab(tab.buildTitle(), null, tab);
      }
      split.setSecondComponent(tabs);
      c3 = split;
    } else {
      tabs = null;
      c3 = new TableScrollPane(table);
    }
    add(c3, new GridConstraints(0, 1, 4, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

    // Every change of the selected row is pushed at once to all child tabs, and each of them
    // rebuilds.
    new SelectionWatcher<Row>(table) {
      @NotNull
      protected Object rowKey(@NotNull Row row) {
        if (row == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Object object = row.key();
        if (object == null)
          throw new IllegalStateException("Method must not return null");
        return object;
      }

      protected void onRowChanged(@Nullable Row row) {
        propagateSelection();
      }
    };
    // Each invalidation that passes the filter triggers a full rebuild on the EdtScheduler
    // scheduler. The subscription is disposed in removeNotify.
    subscription = invalidateEvents
        .filter(new ChangedPositionFilter())
        .observeOn(EdtScheduler.getInstance())
        .subscribe(new Consumer<ProfilingContext>() {
          @Override
          public void accept(ProfilingContext ctx) throws Exception {
            update();
          }
        });
  }

  @Override
  public void removeNotify() {
    // The subscription holds the consumer, which refers to this panel. Disposing it stops rebuilds
    // of a panel that has left the hierarchy.
    RxUtils.disposeQuietly(subscription);
    super.removeNotify();
  }

  @NotNull
  public String buildTitle() {
    // rowCount is never negative, because it is only reset to 0 and incremented.
    if (rowCount < 0)
      Checks.fail();
    StringBuilder builder = new StringBuilder();
    builder.append(node.getName());
    builder.append(" (");
    // The title is "Name (total)" for a root table and "Name (shown/total)" for a child table, for
    // example "Name (3/120)".
    if (node.getParentTable() != null) {
      builder.append(ValueFormatter2.formatCountOrNa(rowCount));
      builder.append('/');
    }
    int total;
    // Without a selection the total is every id in the table; otherwise it is the count inside the
    // selection.
    if (selection == null) {
      total = node.getIdCount();
    } else {
      total = selection.countOf(node);
    }
    builder.append(ValueFormatter2.formatCountOrNa(total));
    builder.append(")");
    String object = builder.toString();
    if (object == null)
      throw new IllegalStateException("Method must not return null");
    return object;
  }

  /**
   * Needs columnIndices to be filled, which happens in the TreeModel2 constructor. Columns not
   * registered there are left as they are.
   */
  private void applyColumnVisibility() {
    for (Map.Entry<EventColumn, Integer> entry : columnIndices.entrySet()) {
      EventColumn key = entry.getKey();
      int value = entry.getValue();
      // A column is shown only if the filter includes it. Delegating columns are shown only in
      // grouped mode.
      table.setColumnVisible(value, columns.includes(key.name) && (columns.hasMatches() || !(key instanceof DelegatingNode)));
    }
  }

  /**
   * Each child tab gets the current selection, which may be null, and rebuilds its rows from it.
   */
  private void propagateSelection() {
    // A panel without child tables has nothing to pass on.
    if (tabs == null)
      return;
    Row row = table.getSelectedItem();
    int tabCount = tabs.getTabCount();
    for (int i = 0; i < tabCount; i++) {
      TreeTablePanel tab = (TreeTablePanel) tabs.getComponentAt(i);
      // A null row empties each child, because a child with no selected row shows no rows.
      tab.selectRow(row);
    }
  }

  /**
   * Only child panels receive selections from a parent; the new selection filters their rows on
   * rebuild.
   */
  private void selectRow(@Nullable Row row) {
    if (parentPanel == null) {
      Checks.fail();
    }
    selectedRow = row;
    update();
  }

  /**
   * Rebuilds rows, reloads the table and refreshes the tab title, in that order, so the title sees
   * the new rowCount.
   */
  private void update() {
    rebuildRows();
    table.reloadItems();
    if (rowCount < 0)
      Checks.fail();
    // The title carries the row count, so after a rebuild the panel retitles its own tab in
    // whichever enclosing tab container holds it.
    ClosableTabbedPane tabs = ComponentUtils.ancestor(ClosableTabbedPane.class, this);
    if (tabs != null) {
      for (int i = 0; i < tabs.getTabCount(); i++) {
        if (tabs.getComponentAt(i) == this) {
          tabs.setTitleAt(i, buildTitle());
          break;
        }
      }
    }
    // A panel may sit in either kind of tab container. Both are looked up and retitled, so it does
    // not matter which one holds it.
    ComponentTabs tabs2 = ComponentUtils.ancestor(ComponentTabs.class, this);
    if (tabs2 != null) {
      for (int i = 0; i < tabs2.count(); i++) {
        if (tabs2.getComponent(i) == this) {
          tabs2.setTitleAt(i, buildTitle());
          break;
        }
      }
    }
  }

  private long cellValue(int index, @NotNull EventColumn column) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return rawCellValue(index, column, node);
  }

  /**
   * Static, so that the value of a cell can be read without a panel. Every shown value and every
   * group key slot goes through here.
   */
  public static long rawCellValue(int index, @NotNull EventColumn column, @NotNull EventTable node) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (node == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // End time and wall time cells of events whose end time is missing yield -1 instead of a
    // value.
    if (isCellHidden(index, column, node)) {
      // This is NO_VALUE.
      return -1;
    }
    // A foreign key cell shows the master id rather than the stored column value.
    if (column instanceof ForeignKeyColumn) {
      return ((ForeignKeyColumn) column).getMasterId(index);
    }
    return column.getValue(index);
  }

  private void rebuildRows() {
    // The table object is looked up again by id on every rebuild, so all later code reads the
    // table from the current snapshot state. Code that compares tables therefore uses ids, not
    // identity.
    node = snapshot.getState().getIndex().getTable(node.id);
    // Both buttons act on group rows, so they are shown only in grouped mode.
    expandAllButton.setVisible(columns.hasMatches());
    collapseAllButton.setVisible(columns.hasMatches());

    rows.clear();
    // The count restarts with every rebuild, so the title always reflects the latest filter and
    // selection.
    rowCount = 0;
    // A child panel shows no rows until a row is selected in its parent, and its title count is
    // then 0.
    if (parentPanel != null && selectedRow == null) {
      return;
    }

    // In a child tab, only events whose master row belongs to the row selected in the parent are shown
    final class MyFilter {
      @Nullable
      private ForeignKeyColumn foreignKey;

      public MyFilter() {
        // A root panel has no parentNode, so its filter keeps every event.
        if (parentNode != null) {
          // A child table's foreign key must point at the parent panel's table; otherwise the row
          // filter below would relate rows of the wrong table.
          foreignKey = node.requireParentColumn();
          if (foreignKey.getMasterTableId() != parentNode.id)
            Checks.fail();
        }
      }

      public boolean matches(int index) {
        if (foreignKey != null) {
          // Looks up the master row of this event and keeps the event only if the parent's
          // selected row (a single event or a group) contains it.
          return selectedRow != null && selectedRow.containsEvent(foreignKey.findMasterRow(index));
        }
        return true;
      }
    }

    MyFilter filter = new MyFilter();

    if (columns.hasMatches()) {
      // Slots are assigned afresh on each rebuild, because the filter may have changed since the
      // last one.
      this.visibleColumns.clear();

      final class Adder {
        public void add(@Nullable EventColumn column) {
          if (column == null) {
            return;
          }
          // A column reached twice keeps its first slot. For example, a grouping column that is
          // also summable stays a grouping value and is never summed.
          if (visibleColumns.contains(column)) {
            return;
          }
          // Columns the filter excludes get no slot, so GroupRow.valueFor returns -2 for them.
          if (!columns.includes(column.name)) {
            return;
          }
          // Slots are assigned in insertion order, and grouping columns are added first. So slots
          // 0..groupCount-1 hold grouping values and later slots hold accumulated values.
          visibleColumns.put(column, visibleColumns.size());
        }
      }

      Adder adder = new Adder();
      for (String name : columns.getMatchedNames()) {
        EventColumn column = node.requireColumn(name);
        adder.add(column);
      }
      // groupCount is captured after the grouping columns only. Derived, summable and delegate
      // columns added below fall into the accumulated slots.
      groupCount = visibleColumns.size();
      NodeKind kind = node.owner.getNodeKind(selection);
      // Derived columns come right after the grouping columns, so they take the first accumulated
      // slots.
      for (EventColumn column : kind.getDerivedColumns(node)) {
        adder.add(column);
      }
      for (EventColumn column : node.getOtherColumns()) {
        if (column.isSummable()) {
          adder.add(column);
        }
        // Delegates get a slot even when their base column is not summable.
        for (EventColumn q : kind.getDelegates(column)) {
          adder.add(q);
        }
      }
      // add ignores null, so tables without these columns need no check here.
      adder.add(node.aggregateTimeColumn);
      adder.add(kind.getAggregateTimeColumn(node));

      // Group keys are equal when their leading grouping values match
      @SuppressWarnings("unchecked") IdMap<long[], Object> map = new IdMap<>(new HashStrategy<long[]>() {
        public int hash(@NotNull long[] key) {
          if (key == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          // Only the first slot is hashed, so keys that sameKey treats as equal (same leading
          // groupCount values) also hash alike. This holds as long as slot 0 is a grouping value,
          // that is, groupCount is at least 1.
          return Long.hashCode(key[0]);
        }

        public boolean sameKey(@NotNull long[] a, @NotNull long[] b) {
          if (a == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          if (b == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
          }
          // A group's key array is also where its sums accumulate. Equality therefore reads only
          // the grouping slots, so a group keeps matching new keys after its first event has been
          // added.
          for (int i = 0; i < groupCount; i++) {
            if (a[i] != b[i]) {
              return false;
            }
          }
          return true;
        }
      });

      IntCursor ids = node.iterateIds(selection);
      while (ids.hasNext()) {
        int index = ids.nextInt();
        if (!filter.matches(index)) {
          continue;
        }

        // A new key array is built for every event. When a matching group already exists this
        // array is dropped; otherwise it becomes that group's groupKey.
        long[] key = new long[visibleColumns.size()];
        for (String name : columns.getMatchedNames()) {
          EventColumn column = node.requireColumn(name);
          // Only grouping slots are filled here; the accumulated slots stay 0 until addEvent.
          key[visibleColumns.get(column)] = cellValue(index, column);
        }

        GroupRow row = (GroupRow) map.get(key);
        if (row == null) {
          // Groups appear in the order in which their first event is met.
          row = new GroupRow(key);
          map.put(key, row);
          rows.add(row);
        }
        // addEvent fails on an index already in the group, so each id may be yielded only once.
        row.addEvent(index, this);
        rowCount++;
      }
    } else {
      IntCursor ids = node.iterateIds(selection);
      while (ids.hasNext()) {
        int index = ids.nextInt();
        if (!filter.matches(index)) {
          continue;
        }

        // In flat mode every matching event is its own top-level row, with no children.
        rows.add(new EventRow(index));
        rowCount++;
      }
    }
  }

  /**
   * Selects and scrolls to the row for the given event index, looking inside groups. If no row
   * holds the event, nothing changes.
   */
  private void removeEventRow(int index) {
    // Rows are rebuilt first when the list is empty, so an event can be found before the panel has
    // ever been updated.
    if (rows.isEmpty()) {
      update();
    }
    EventRow row = null;
    for (Row r : rows) {
      if (r instanceof GroupRow) {
        // For groups, the children come from the tree model, and the local array shadows the rows
        // field.
        Row[] rows = (Row[]) table.getTreeModel().getChildren(r);
        for (Row q : rows) {
          EventRow eventRow = (EventRow) q;
          if (eventRow.eventIndex == index) {
            row = eventRow;
            break;
          }
        }
      } else {
        EventRow eventRow = (EventRow) r;
        if (eventRow.eventIndex == index) {
          row = eventRow;
          break;
        }
      }
    }

    if (row == null)
      return;
    // The row is found by eventIndex, not by object identity, because the rows may have been
    // rebuilt.
    table.selectItem(row);
    SwingUtils.ensureRowVisible(table);
  }

  /**
   * nodes maps each table to the event to reveal. Each panel selects its event, pushes the
   * selection to its child tabs, then switches to the first child tab whose table is listed and
   * recurses. At the innermost panel, focus goes to the table only when parentTab is set.
   */
  void revealNodes(@NotNull ObjectIndexMap<EventTable> nodes, boolean parentTab) {
    if (nodes == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (!nodes.containsKey(node))
      return;
    removeEventRow(nodes.get(node));
    // The selection is pushed to the child tabs before one of them is searched, so that tab
    // already holds the rows to reveal.
    propagateSelection();

    FileFilterSelection<TreeTablePanel> nested = new FileFilterSelection<>();
    if (tabs != null) {
      // Returning false stops the iteration at the first listed table that has a child tab.
      nodes.forEachKey(node -> {
        TreeTablePanel graphNode = findTab(node);
        if (graphNode != null) {
          nested.set(graphNode);
          return false;
        }
        return true;
      });
    }
    TreeTablePanel tab = nested.get();
    if (tab != null) {
      if (tabs == null) {
        Checks.fail();
      }
      tabs.setSelectedComponent(tab);
      tab.revealNodes(nodes, parentTab);
    } else if (parentTab) {
      SwingUtils.requestFocusSafely(table);
    }
  }

  /**
   * Only switches tabs down the chain of listed tables; no rows are selected.
   */
  void selectNodes(@NotNull HashSet<EventTable> forRange) {
    if (forRange == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (!forRange.contains(node))
      return;
    if (tabs == null)
      return;
    // When more than one listed table has a child tab, the iteration order of the HashSet decides
    // which one is chosen.
    for (EventTable next : forRange) {
      TreeTablePanel tab = findTab(next);
      if (tab != null) {
        tab.selectNodes(forRange);
        tabs.setSelectedComponent(tab);
        break;
      }
    }
  }

  @Nullable
  private TreeTablePanel findTab(@NotNull EventTable node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only called on panels that have child tabs.
    if (tabs == null)
      Checks.fail();
    int tabCount = tabs.getTabCount();
    for (int i = 0; i < tabCount; i++) {
      TreeTablePanel graphNode = (TreeTablePanel) tabs.getComponentAt(i);
      // Compared by id because each panel's node is replaced on every rebuild.
      if (graphNode.node.id == node.id) {
        return graphNode;
      }
    }
    return null;
  }

  @NotNull
  public static String formatValue(long value, @NotNull EventColumn column, @NotNull EventTable node, @NotNull Database snapshot) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (node == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    // String ids are resolved in the state of the table's owner, while threads and frames are
    // resolved through the snapshot argument.
    SnapshotData ctx = node.owner.getState();
    // The frame and thread columns are recognised by their column index.
    if (node.frameColumn != null && column.myIndex == node.frameColumn.myIndex) {
      int index = (int) value;
      // -2 means no value for this row, shown as empty.
      if (index == -2) {
        return "";
      }
      // skip is true, so a marked frame shows as its first unmarked ancestor.
      String valueString = formatLocation(snapshot, index, true, false);
      if (valueString != null) {
        return valueString;
      }
    } else if (node.threadColumn != null && column.myIndex == node.threadColumn.myIndex) {
      int index = (int) value;
      String result = formatName(snapshot, index);
      if (result != null) {
        return result;
      }
    } else {
      if (column.isHidden()) {
        int index = (int) value;
        // A string id of 0 or less means no string and is shown as empty.
        return index > 0 ? StringUtils.toDisplayString(ctx.getString(index)) : "";
      } else if (column instanceof StringValue) {
        int index = (int) value;
        if (index <= 0) {
          return "";
        }
        String name = ctx.getString(index);
        if (name == null) {
          // An id with no string in the pool is shown as, for example, "<unknown 42>".
          String stringConstantName = "<unknown " + index + ">";
          if (stringConstantName != null) {
            return stringConstantName;
          }
        } else {
          String result = ctx.getProgressListener().format(name);
          if (result != null) {
            return result;
          }
        }
      } else {
        // Any other column kind throws rather than being shown as a raw number.
        throw new UnsupportedOsException(column);
      }
    }
    // Reached only when one of the formatters above returned null.
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public static String formatName(@NotNull Database snapshot, int index) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // -1 is shown as "<Not closed>", -2 and 0 as empty; any other value must be a known thread id.
    if (index == -1) {
      String notClosedInfo = "<Not closed>";
      if (notClosedInfo == null)
        throw new IllegalStateException("Method must not return null");
      return notClosedInfo;
    }
    if (index == -2) {
      String notRecorded = "";
      if (notRecorded == null)
        throw new IllegalStateException("Method must not return null");
      return notRecorded;
    }
    if (index == 0) {
      String foreignThread = "";
      if (foreignThread == null)
        throw new IllegalStateException("Method must not return null");
      return foreignThread;
    }
    // Any other id must exist in the thread table, and the entry is cast to ThreadRecord.
    ThreadRecord thread = (ThreadRecord) snapshot.getState().getThreads().getThread(index);
    String threadName = thread.getName();
    if (threadName == null)
      throw new IllegalStateException("Method must not return null");
    return threadName;
  }

  @NotNull
  public static String formatLocation(@NotNull Database snapshot, int index, boolean skip, boolean includeParams) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // 0 is shown as "-" and -1 as "<Not closed>". Other values go to the frame lookup, so -2 must
    // be handled by callers.
    if (index == 0) {
      return "-";
    }
    if (index == -1) {
      return "<Not closed>";
    }
    String result = formatFrameName(snapshot.getState(), index, skip, includeParams);
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  private static String formatFrameName(@NotNull ProfilingContext profiling, int frameId, boolean skip, boolean withParams) {
    if (profiling == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    PooledBitMarker sources = profiling.getSources().getMarker();
    int id = profiling.effectiveFrame(frameId);
    // When skip is set, marked frames are walked up to the first unmarked ancestor. The walk stops
    // at a frame whose parent is 0, even if that frame is marked.
    if (skip) {
      FrameTable frameTable = profiling.getMarkers();
      while (sources.isMarked(id)) {
        int parentFrame = frameTable.parentFrameOf(id);
        if (parentFrame == 0) {
          break;
        }
        id = parentFrame;
      }
    }
    Method method = profiling.getMethod(id);
    // Non-Java methods show only the method name. With parameters the full class name and
    // parameter list are used; otherwise the short class name is used.
    if (method.isNonJava()) {
      String methodName = method.getName();
      if (methodName != null) {
        return methodName;
      }
    } else if (withParams) {
      String methodInfoWithParams = method.getClassName().getFullName() + "." + method.getName() + method.getSignature().getParameterText();
      if (methodInfoWithParams != null) {
        return methodInfoWithParams;
      }
    } else {
      String methodInfo = method.getClassName().getShortName() + "." + method.getName();
      if (methodInfo != null) {
        return methodInfo;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Base of the two row kinds: a group of events, or a single event.
   */
  private abstract static class Row implements ObjectColumn.Marker {
    public static final Row[] EMPTY_ROWS = new Row[0];

    public abstract boolean containsEvent(int index);

    public abstract long valueFor(@NotNull EventColumn column, @NotNull TreeTablePanel graphNode);

    /**
     * Identifies the row to the table: the group key for a group, and the event index for an
     * event.
     */
    @NotNull
    public abstract Object key();

    @NotNull
    public final String formatCell(@NotNull EventColumn column, @NotNull TreeTablePanel panel, @NotNull Database snapshot) {
      if (column == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (panel == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (snapshot == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }
      String formatted = formatValue(valueFor(column, panel), column, panel.node, snapshot);
      if (formatted == null)
        throw new IllegalStateException("Method must not return null");
      return formatted;
    }
  }

  /**
   * Supplies the table's rows. Top-level rows come from the rows list, and only groups have
   * children.
   */
  public final class TreeModel2 extends ObservedTree<Row> {
    public TreeModel2() {
      super(Row.EMPTY_ROWS);

      // Sorting uses countEvents, which is the member count for groups but the linked row number
      // for single events.
      register(new Column<Row>("Row", Comparator.comparingInt(this::countEvents),
          new ColumnHtmlRenderer<Row>() {
            @Override
            protected void applyConfig(@NotNull CellState<? extends Row> cell) {
              if (cell == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
              }
              Row data = cell.value;
              if (data instanceof GroupRow) {
                int events = countEvents(data);
                append(ValueFormatter2.formatCountOrNa(events));
                append(events == 1 ? " row" : " rows");
              } else {
                append("#");
                // A single event shows its linked row number after a "#".
                append(Integer.toString(node.getLinkedRow(((EventRow) data).eventIndex)));
              }
            }
          }
      ));

      // Every column registered here records its table column index in columnIndices, which
      // applyColumnVisibility later uses. The object column is inserted right after a column named
      // "Class".
      TreeTableColumns<Row> columns = getObservers();
      NodeKind kind = node.owner.getNodeKind(selection);
      for (EventColumn column : node.getOtherColumns()) {
        addDefaultColumn(columns, column);
        if (node.objectColumn != null && column.getName().equals("Class")) {
          addDefaultColumn(columns, node.objectColumn);
        }
        for (EventColumn q : kind.getDelegates(column)) {
          addDefaultColumn(columns, q);
        }
      }

      addOptionalColumn(columns, node.aggregateTimeColumn);
      addOptionalColumn(columns, kind.getAggregateTimeColumn(node));
      addOptionalColumn(columns, kind.getLifeTimeColumn(node));

      addOptionalColumn(columns, node.threadColumn);
      addOptionalColumn(columns, node.frameColumn);
      addOptionalColumn(columns, node.uptimeColumn);
      addOptionalColumn(columns, node.endTimeColumn);
      addOptionalColumn(columns, node.exceptionColumn);
      for (EventColumn column : kind.getDerivedColumns(node)) {
        addDefaultColumn(columns, column);
      }
    }

    private int countEvents(@NotNull Row data) {
      if (data == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (data instanceof GroupRow) {
        return ((GroupRow) data).memberSet.size();
      }
      if (data instanceof EventRow) {
        return node.getLinkedRow(((EventRow) data).eventIndex);
      }
      throw new IllegalArgumentException("Unknown row: " + data);
    }

    @NotNull
    public Object keyOf(@NotNull Row row) {
      if (row == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      Object object = row.key();
      if (object == null)
        throw new IllegalStateException("Method must not return null");
      return object;
    }

    @NotNull
    protected Row[] allRows() {
      // toArray copies, so a later rebuild does not change an array that has already been handed
      // out.
      Row[] rows = TreeTablePanel.this.rows.toArray(Row.EMPTY_ROWS);
      if (rows == null)
        throw new IllegalStateException("Method must not return null");
      return rows;
    }

    @NotNull
    protected Row[] childRows(@NotNull Row row) {
      if (row == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (row instanceof GroupRow) {
        GroupRow group = (GroupRow) row;
        // Event rows are created anew on every call, one per member of the group.
        int[] ids = group.memberSet.toArray();
        EventRow[] rows = new EventRow[ids.length];
        for (int i = 0; i < ids.length; i++) {
          rows[i] = new EventRow(ids[i]);
        }
        return rows;
      }
      Row[] result = Row.EMPTY_ROWS;
      if (result == null)
        throw new IllegalStateException("Method must not return null");
      return result;
    }

    @NotNull
    public Database getSnapshot() {
      Database object = snapshot;
      if (object == null)
        throw new IllegalStateException("Method must not return null");
      return object;
    }

    @NotNull
    public EventTable getNode() {
      EventTable object = node;
      if (object == null)
        throw new IllegalStateException("Method must not return null");
      return object;
    }
  }

  /**
   * One group. groupKey holds the grouping values in its first groupCount slots and the
   * accumulated values after them; memberSet holds the event indexes.
   */
  private static final class GroupRow extends Row implements ObjectColumn.ObjectGroup {
    @NotNull
    private final long[] groupKey;
    @NotNull
    private final IntBitSet memberSet;

    /**
     * tableSize is the key array built in rebuildRows. It is kept, not copied, and the same array
     * is the map key for this group.
     */
    public GroupRow(@NotNull long[] tableSize) {
      if (tableSize == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      groupKey = tableSize;
      memberSet = new IntBitSet();
    }

    @Override
    @NotNull
    public IntBitSet getIds() {
      IntBitSet object = memberSet;
      if (object == null)
        throw new IllegalStateException("Method must not return null");
      return object;
    }

    @Override
    public boolean containsEvent(int index) {
      return memberSet.contains(index);
    }

    @Override
    public long valueFor(@NotNull EventColumn column, @NotNull TreeTablePanel node) {
      if (column == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (node == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (!node.visibleColumns.contains(column)) {
        // The result is -2 for a column that is not among the visible columns. formatValue renders
        // this as an empty string for the frame column and formatName renders it as an empty
        // string for threads.
        return NO_VALUE - 1;
      }
      // For a grouping column this is the value shared by the group; for any other column it is
      // the sum or aggregate over the members.
      return this.groupKey[node.visibleColumns.get(column)];
    }

    @Override
    @NotNull
    public Object key() {
      Object array = ArrayUtils.toKey(groupKey);
      if (array == null)
        throw new IllegalStateException("Method must not return null");
      return array;
    }

    public void addEvent(int index, @NotNull TreeTablePanel panel) {
      if (panel == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      // Each event may be added to a group at most once, so the sums count every event exactly
      // once.
      if (memberSet.contains(index)) {
        Checks.fail();
      }
      memberSet.add(index);
      // Grouping values stay as they are; the remaining columns are accumulated
      panel.visibleColumns.forEachEntry((column, columnIndex) -> {

        // Grouping slots keep the values that define the group.
        if (columnIndex < panel.groupCount) {
          return true;
        }
        if (column.isEditable()) {
          // Editable columns are cast to DerivedNode2 and combined with the previous value by
          // their aggregate type. The first event is combined with the 0 left in the fresh key
          // array.
          groupKey[columnIndex] = DerivedNode2.aggregate(((DerivedNode2) column).aggregateType, groupKey[columnIndex], column.getValue(index));
        } else {
          // Other non-grouping columns are plain sums starting from 0. For example, two events
          // with durations 5 and 7 in the same group give 12 in that slot.
          groupKey[columnIndex] += column.getValue(index);
        }
        return true;
      });
    }
  }

  private void addColumn(@NotNull TreeTableColumns<Row> columns, @NotNull Column<Row> column, @NotNull EventColumn source) {
    if (columns == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (column == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (source == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // The index is taken before the column is added, so it is the position of the new column.
    columnIndices.put(source, columns.getColumnCount());
    columns.addColumn(column);
  }

  private void addDefaultColumn(@NotNull TreeTableColumns<Row> columns, @NotNull EventColumn column) {
    if (columns == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (column == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    addColumn(columns, new Column<Row>(column.getName(), columnModel.comparatorFor(column), columnModel.createRenderer(snapshot, column), column.getTooltipText()), column);
  }

  private void addOptionalColumn(@NotNull TreeTableColumns<Row> columns, @Nullable EventColumn desc) {
    if (columns == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (desc != null) {
      addDefaultColumn(columns, desc);
    }
  }

  /**
   * True only for the end time column or a WallTimeMetric, and only for an event whose end time is
   * missing.
   */
  public static boolean isCellHidden(int index, @NotNull EventColumn column, @NotNull EventTable node) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (node == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (column != node.endTimeColumn && !(column instanceof WallTimeMetric)) {
      return false;
    }
    return node.isEndTimeMissing(index);
  }

  /**
   * Serves the shared ObjectColumn renderers and comparators from this panel's rows and filter.
   */
  private final class CellModel extends ObjectColumn {
    private CellModel(@NotNull EventTable node) {
      super(session, node);
      if (node == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
    }

    protected boolean isMatch(@NotNull Row row, @NotNull EventColumn column) {
      if (row == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (column == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      // Flags only event rows, only in grouped mode, and only for columns the filter excludes.
      return TreeTablePanel.this.columns.hasMatches() && TreeTablePanel.this.columns.isExcluded(column.name) && row instanceof EventRow;
    }

    @NotNull
    protected String textOf(@NotNull Row row, @NotNull EventColumn column) {
      if (row == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (column == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      String text = row.formatCell(column, TreeTablePanel.this, snapshot);
      if (text == null)
        throw new IllegalStateException("Method must not return null");
      return text;
    }

    protected long valueOf(@NotNull Row row, @NotNull EventColumn column) {
      if (row == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (column == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      return row.valueFor(column, TreeTablePanel.this);
    }

    @Override
    protected long numericValueOf(@NotNull Object object, @NotNull EventColumn column) {
      if (object == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (column == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      return valueOf(((Row) object), column);
    }

    @Override
    protected boolean isSet(@NotNull Object object, @NotNull EventColumn column) {
      if (object == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (column == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      return isMatch(((Row) object), column);
    }

    @Override
    @NotNull
    protected String formatValue(@NotNull Object object, @NotNull EventColumn column) {
      if (object == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (column == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      String text = textOf((Row) object, column);
      if (text == null)
        throw new IllegalStateException("Method must not return null");
      return text;
    }
  }

  /**
   * One event, identified by its index in the table. The same index serves as its key and its
   * identity.
   */
  private static final class EventRow extends Row implements ObjectColumn.ObjectHandle, IdentityItem {
    private final int eventIndex;

    public EventRow(int index) {
      // Event indexes are never negative.
      if (index < 0)
        Checks.fail();
      eventIndex = index;
    }

    @Override
    public boolean containsEvent(int index) {
      return index == eventIndex;
    }

    @Override
    public long valueFor(@NotNull EventColumn column, @NotNull TreeTablePanel node) {
      if (column == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (node == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      return node.cellValue(eventIndex, column);
    }

    @Override
    @NotNull
    public Object key() {
      Integer object = eventIndex;
      if (object == null)
        throw new IllegalStateException("Method must not return null");
      return object;
    }

    @Override
    public int identity() {
      return eventIndex;
    }
  }

  /**
   * Requires a selected row. A group contributes all its members.
   */
  @NotNull
  private EventFilter createSelection(boolean withParents) {
    // withParents is passed on to the filter unchanged.
    EventRangeFilter result = new EventRangeFilter(snapshot, withParents);
    Row row = table.getSelectedItem();
    if (row == null) {
        Checks.fail();
    }
    if (row instanceof GroupRow) {
        ((GroupRow) row).memberSet.forEach(id -> {
          addToSelection(result, id);
          return true;
        });
    } else {
      EventRow eventRow = (EventRow) row;
        addToSelection(result, eventRow.eventIndex);
    }
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Adds the event and then, recursively, every linked row of each added event, so linked rows are
   * included transitively.
   */
  private void addToSelection(@NotNull EventRangeFilter result, int index) {
    if (result == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The event itself is added before its linked rows.
    result.addRange(index);

    IntBitSet linkedRows = snapshot.getState().getIndex().linkedRows.get(index);
    if (linkedRows != null) {
        linkedRows.forEach(id -> {
          addToSelection(result, id);
          return true;
        });
    }
  }

  private class CopyAction extends EventsTabAction {
    protected CopyAction(boolean withParents) {
      super(session, snapshot, navigator, withParents);
    }

    @Override
    @Nullable
    protected EventTable getSelectedEvent() {
      // Reports this panel's table whenever a row is selected; the events themselves come from
      // createSelection.
      return table.getSelectedItem() != null ? node : null;
    }

    @Override
    @NotNull
    protected EventFilter createSelection(boolean withParents) {
      EventFilter result = TreeTablePanel.this.createSelection(withParents);
      if (result == null)
        throw new IllegalStateException("Method must not return null");
      return result;
    }
  }

  private final class ViewInCallTreeAction extends MenuAction {
    public ViewInCallTreeAction() {
      setText("View in Call Tree");
    }

    @Override
    public void performAction(@NotNull ActionContext action) {
      if (action == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      Row row = table.requireSelectedItem();

      int frameId;
      if (row instanceof GroupRow) {
        // Integer.MAX_VALUE marks that no member was found. The result is the smallest member
        // index whose frame id is positive, or 0 if there is none.
        Counter counter = new Counter(Integer.MAX_VALUE);
        ((GroupRow) row).memberSet.forEach(id -> {
          if (node.getFrameId(id) > 0) {
            // Example: members 4, 9 and 12 with frame ids 0, 3 and 7 give 9.
            counter.set(Math.min(id, counter.get()));
          }
          return true;
        });
        frameId = counter.get() == Integer.MAX_VALUE ? 0 : counter.get();
      } else {
        EventRow eventRow = (EventRow) row;
        // For a single event, the event index itself is passed on.
        frameId = eventRow.eventIndex;
      }
      navigator.showInCallTree(node, frameId);
    }

    @Override
    public void beforeAction(@NotNull ActionContext action) {
      if (action == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Enabled only while a row is selected, so that requireSelectedItem in performAction finds
      // one.
      setEnabled(table.getSelectedItem() != null);
    }
  }

  private final class ContextMenuAction extends ViewInGraphAction {

    @Override
    @Nullable
    protected RecordRef findEvent(@NotNull ActionContext action) {
      if (action == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Null when nothing is selected. For a group, selectedEventIndex takes its first member.
      return table.getSelectedItem() != null ? new RecordRef(node, selectedEventIndex()) : null;
    }
  }

  private final class ViewInTimelineAction extends MenuAction {
    public ViewInTimelineAction() {
      setText("View in Timeline");
    }

    @Override
    public void performAction(@NotNull ActionContext action) {
      if (action == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      FocusRestorer.rememberFromProvider(action);
      int eventIndex = selectedEventIndex();
      navigator.showInTimeline(new RecordRef(node, eventIndex));
    }

    @Override
    public void beforeAction(@NotNull ActionContext action) {
      if (action == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setEnabled(table.getSelectedItem() != null);
    }
  }

  /**
   * Needs a selected row. A group gives the first member of its bit set, and an event gives its
   * own index.
   */
  private int selectedEventIndex() {
    Row selection = table.requireSelectedItem();
    if (selection instanceof GroupRow) {
      // A group always has at least one member, since it is created only when its first event is
      // added.
      Integer first = ((GroupRow) selection).memberSet.first();
      if (first == null) {
        Checks.fail();
      }
      return first;
    }
    return ((EventRow) selection).eventIndex;
  }
}
