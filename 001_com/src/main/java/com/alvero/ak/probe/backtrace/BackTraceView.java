/*
 * Shows a table of selected event rows in which each column is an event group that binds event
 * tables to one field, and optionally wraps it with tabs built from frame groups. Callers
 * configure groups first through addColumns, addFrame, addOpenFrames, configureEventCount and
 * addTextColumn, then call createComponent, and only after that getModel or setRows. To draw or
 * sort a cell, the row is resolved to an EventRow: the code climbs the row's parent tables, or
 * falls back to its linked objects, until it reaches a table the group binds. That field's
 * comparator and formatter are then used. Frame tabs collect non-zero values of the bound field
 * from the selection, mark them in a PooledBitMarker and show them in a CallTreePanel.
 */
package com.alvero.ak.probe.backtrace;

import com.alvero.actions.CopyColumnValueAction;
import com.alvero.actions.MenuFactory;
import app.hash.IntBitSet;
import app.hash.IntIntMap;
import app.hash.IntIterator;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.EventColumn;
import com.alvero.graph.EventTable;
import com.alvero.graph.Metric;
import com.alvero.graph.RecordRef;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ValueAsIsMetric;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.Position;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.alloc.CallTreePanel;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.columns.EventNavigation;
import com.alvero.ui.columns.EventNavigator;
import com.alvero.ui.columns.FieldColumnModel;
import com.alvero.ui.columns.FieldColumnModel.CellFormatter;
import com.alvero.ui.columns.FieldColumnModel.TextCellFormatter;
import com.alvero.ui.columns.FieldValues;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.export.ExportSection;
import com.alvero.ui.overview.TableHolder;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.ak.overview.ViewProvider;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.ui.probe.backtrace.EventRows.GroupRow;
import com.alvero.ui.probe.backtrace.EventRows.RecordRow;
import com.alvero.ui.probe.backtrace.EventRows.Row;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.Checks;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackTraceView {
  @NotNull private final AppComponent2 context;
  @NotNull private final Database store;
  @NotNull private final String titleKey;
  @NotNull private final String viewKey;
  /**
   * Stays null until createComponent runs; getModel and setRows call Checks.fail while it is null.
   */
  @Nullable private TableViewPanel view;
  /**
   * While null, the tree model falls back to its initial empty roots array.
   */
  @Nullable private ArrayList<Row> selectedRows;
  /**
   * Each entry becomes one table column, in insertion order; names are unique within each list
   * because findOrCreateGroup reuses a group with a matching name.
   */
  @NotNull private final ArrayList<EventGroup> groups = new ArrayList<>();
  /**
   * Each entry becomes one tab around the table when createComponent runs.
   */
  @NotNull private final ArrayList<EventGroup> frameGroups = new ArrayList<>();

  public BackTraceView(@NotNull AppComponent2 context, @NotNull Database store, @NotNull String titleKey, @NotNull String viewKey) {
    this.context = context;
    this.store = store;
    this.titleKey = titleKey;
    this.viewKey = viewKey;
  }

  @NotNull
  public JComponent createComponent() {
    view = new TableViewPanel();
    // With no frame groups the bare table panel is returned; otherwise createGroupRows may throw
    // IllegalStateException for a group whose bindings are not all primary columns.
    if (frameGroups.isEmpty()) return view;
    List<ViewProvider> groupTabs = frameGroups.stream()
            .map(EventGroup::createGroupRows)
            .collect(Collectors.toList());
    return new TreeWrapperView(view, groupTabs, context.getRegistry()).getComponent();
  }

  @NotNull
  public PanelWrapper getModel() {
    if (view == null) Checks.fail();

    return view.tableView;
  }

  public void setRows(@NotNull ArrayList<Row> rows) {
    if (view == null) Checks.fail();

    // The refresh runs through EventDispatch before the new rows are stored, and a second refresh
    // is queued below once the grouping flag is set.
    EventDispatch.run(view.table::refresh);
    selectedRows = rows;

    boolean hasGroups = false;
    // The loop stops at the first GroupRow; a list with none, including an empty list, turns
    // grouping off.
    for (Row row : rows) {
      if (row instanceof GroupRow) {
        hasGroups = true;
        break;
      }
    }
    view.table.setGrouped(hasGroups);
    EventQueue.invokeLater(view.table::refresh);
  }

  @NotNull
  private EventGroup findOrCreateGroup(@NotNull String name, @NotNull ArrayList<EventGroup> groups) {
    // Linear search by exact name, so calling addColumns("A", "f", "X") and then addColumns("A",
    // "f", "Y") adds both bindings to one column rather than creating a second column named "A".
    for (EventGroup group : groups) if (group.name.equals(name)) return group;

    EventGroup group = new EventGroup(context, store, name);
    groups.add(group);
    return group;
  }

  public void addColumns(@NotNull String name, @NotNull String field, @NotNull String... events) {
    EventGroup group = findOrCreateGroup(name, groups);
    // Events or fields missing from the schema are skipped silently inside bindField, so a column
    // may end up with no bindings.
    for (String event : events) {
      group.bindField(event, field);
    }
  }

  public void addFrame(@NotNull String name, @NotNull String event) {
    EventGroup group = findOrCreateGroup(name, frameGroups);
    group.bindField(event, "frame");
  }

  public void addOpenFrames(@NotNull String name, @NotNull String... events) {
    for (String event : events) {
      // Each event name gets the suffix ".Open", so "X" binds the "frame" field of table "X.Open".
      addFrame(name, event + ".Open");
    }
  }

  private final class TableViewPanel extends JPanel implements TableHolder<Row> {
    @NotNull private final DataView<Row> table;
    @NotNull private final TableScrollPane tableView;

    public TableViewPanel() {
      super(new GridBagLayout());

      // The model reads the groups list once, here, so groups added after createComponent never
      // become columns.
      RowTreeModel model = new RowTreeModel();
      table = new ViewBuilder<Row>()
              .model(model)
              .viewKey(viewKey)
              .titleKey(titleKey)
              .showRoot(false)
              .build();

      tableView = new TableScrollPane(table);
      add(tableView, new GridConstraints(0, 0, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));

      // The two navigation actions share ViewAction and differ only in which navigator method they
      // call.
      ActionGroup actionGroup = new ActionGroup();
      actionGroup.add(new ActionGroup.Separator("View in"));
      actionGroup.add(new ViewAction("View in Table", (e, handler) -> handler.showInTable(e, true)));
      actionGroup.add(new ViewAction("View in Timeline", (e, handler) -> handler.showInTimeline(e)));
      actionGroup.add(ActionGroup.BLANK_SEPARATOR);
      actionGroup.add(new CopyColumnValueAction());
      FileChooserHelper.attachMenu(table, actionGroup);
    }

    @NotNull
    @Override
    public JComponent getComponent() {
      return this;
    }

    @NotNull
    @Override
    public DataView<Row> getTable() {
      return table;
    }

    private class ViewAction extends MenuAction {
      @NotNull private final BiConsumer<RecordRef, EventNavigator> action;

      public ViewAction(@NotNull String text, @NotNull BiConsumer<RecordRef, EventNavigator> action) {
        setText(text);
        this.action = action;
      }

      @Override
      public void updateEnabled(@NotNull ActionContext e) {
        // Enabled only when the selected row is a concrete record; group rows and other rows
        // disable both navigation entries.
        setEnabled(table.getSelectedItem() instanceof RecordRef);
      }

      @Override
      public void runAction(@NotNull ActionContext e) {
        Row obj = table.getSelectedItem();
        if (obj instanceof RecordRef) {
          RecordRef event = (RecordRef) obj;
          // The navigator is created with the store's current running state, read at the moment
          // the action is invoked.
          action.accept(event, EventNavigation.createNavigator(context, e, store.getState().isRunning()));
        }
      }
    }
  }

  private final class RowTreeModel extends ObservedTree {
    public RowTreeModel() {
      super(new Row[0]);
      // Registration order follows the groups list, so column order matches the order in which
      // groups were first named.
      for (EventGroup group : groups) {
        register(new Column<>(group.name, new RowComparator(group), new RowListener(group)));
      }
    }

    @NotNull
    protected Row[] getAllRows() {
      // Once setRows has been called, its list is copied into a fresh array on each call.
      Row[] list = selectedRows == null ? (Row[]) roots : selectedRows.toArray(new Row[0]);
      return list;
    }

    protected boolean isGroupRow(@NotNull Row row) {
      return row.isLeaf();
    }

    @NotNull
    protected Row[] getChildRows(@NotNull Row row) {
      Row[] list = row.isLeaf() ? (Row[]) roots : row.getChildren();
      return list;
    }

    @Override
    protected boolean hasNoChildren(@NotNull Object o) {
      return isGroupRow((Row) o);
    }

    @NotNull
    @Override
    protected Object[] getDefaultChildren(@NotNull Object o) {
      Object[] children = getChildRows((Row) o);
      return children;
    }

    @NotNull
    @Override
    protected Object[] getRootElements() {
      Object[] elements = getAllRows();
      return elements;
    }

    private class RowComparator implements Comparator {
      @NotNull final EventGroup group;

      public RowComparator(@NotNull EventGroup group) {
        this.group = group;
      }

      @Override
      public int compare(@NotNull Object o1, @NotNull Object o2) {
        return compareRows((Row) o1, (Row) o2);
      }

      public int compareRows(@NotNull Row row1, @NotNull Row row2) {
        // Both rows are resolved first, so a record row is compared through the EventRow of the
        // bound table it maps to; rows that do not resolve keep the group-wide comparator.
        row1 = group.resolveRow(row1);
        row2 = group.resolveRow(row2);

        // For an EventRow the comparator comes from the field it was resolved to; bindField stores
        // a comparator under every field it puts in eventFieldMap, so this lookup finds one.
        Comparator cmp1 = group.getComparator(row1);
        Comparator cmp2 = group.getComparator(row2);

        Class<? extends Comparator> c1 = cmp1.getClass();
        Class<? extends Comparator> c2 = cmp2.getClass();

        // rows handled by different comparators are ordered by comparator class
        if (c1.equals(c2)) {
          //noinspection unchecked
          return cmp1.compare(row1, row2);
        } else {
          // Example: if one row uses a per-field comparator and the other uses the group
          // comparator, their order depends only on the two class names, so each kind stays
          // together when sorting.
          return c1.getName().compareTo(c2.getName());
        }
      }
    } // RowComparator

    private class RowListener extends ColumnHtmlRenderer {
      @NotNull final EventGroup group;

      public RowListener(@NotNull EventGroup group) {
        this.group = group;
      }

      @Override
      protected void customize(@NotNull CellState txt) {
        // Cell drawing resolves the row the same way sorting does, so text and order come from the
        // same field.
        Row row = (Row) txt.value;
        row = group.resolveRow(row);
        CellFormatter<Row> formatter = group.getFormatter(row);
        // The formatter is pointed at this renderer before it writes, so its output goes into the
        // current cell.
        formatter.setRenderer(this);
        formatter.formatCell(txt, row);
      }

      @Override
      protected void onActivate(@NotNull DataView c, @NotNull Object obj) {
        applyToRow(c, (Row) obj);
      }

      /**
       * Activation goes through the same resolution, so it acts on the bound field's row rather
       * than on the raw record.
       */
      protected void applyToRow(@NotNull DataView c, @NotNull Row row) {
        row = group.resolveRow(row);
        CellFormatter<Row> formatter = group.getFormatter(row);
        formatter.setRenderer(this);
        formatter.activate(c, row);
      }
    } // RowListener
  }

  /**
   * A null result leaves the cell empty and sorts through compareNullable.
   */
  public interface TextProvider {
    @Nullable
    String getText(@NotNull Row row);
  }

  public void configureEventCount() {
    EventGroup group = findOrCreateGroup("Event #", groups);
    // Example: a group row with 3 children shows "3 events" and one with 1 child shows "1 event";
    // a record shows its table's display name, "#" and its line, plus a hint while the cell is
    // being edited.
    group.formatter = new TextCellFormatter<Row>() {
      @Override
      public void formatCell(@NotNull CellState<? extends Row> txt, @NotNull Row row) {
        if (row instanceof GroupRow) {
          int count = row.getChildren().length;
          append(ValueFormatter2.formatCountOrNa(count));
          append(count == 1 ? " event" : " events");
        } else if (row instanceof RecordRef) {
          RecordRef event = (RecordRef) row;
          appendStyled(event.table.getDisplayName() + " #" + event.getLine(), Style.ACCENT_TEXT);
          if (txt.editing) {
            appendHint("View in Table");
          }
        }
      }

      @Override
      public void activate(@NotNull DataView c, @NotNull Row row) {
        if (row instanceof RecordRef) {
          ActionContext context = ComponentContextFactory.create(c);
          // Activating a record row navigates straight to that record; other rows do nothing.
          EventNavigation.navigateTo(BackTraceView.this.context, context, (RecordRef) row);
        }
      }
    };
    group.comparator = Comparator.comparingInt(this::countRows);
  }

  private int countRows(@NotNull Row row) {
    if (row instanceof GroupRow) {
      Row[] children = row.getChildren();
      return children.length;
    } else if (row instanceof RecordRef) {
      RecordRef e = (RecordRef) row;
      return e.getLine();
    } else {
      // Any row that is neither a group nor a record makes sorting on this column throw.
      throw new IllegalArgumentException("Unknown row: " + row);
    }
  }

  public void addTextColumn(@NotNull String name, @NotNull TextProvider provider) {
    EventGroup group = findOrCreateGroup(name, groups);
    group.formatter = new TextCellFormatter<Row>() {
      @Override
      public void formatCell(@NotNull CellState<? extends Row> txt, @NotNull Row row) {
        String text = provider.getText(row);
        if (text != null) append(StringUtils.escapeHtml(text));
      }
    };
    // The provider is called again for both rows on every comparison, and the values are compared
    // through compareNullable.
    group.comparator = (o1, o2) -> MathUtils.compareNullable(provider.getText(o1), provider.getText(o2));
  }

  @Nullable
  private static Row findEvent(@NotNull ActionContext e) {
    // A context whose source is not a DataView has no row to offer.
    if (!(e.getSource() instanceof DataView<?> table)) return null;

    Object obj = table.getSelectedItem();

    // walk up from the selection to the nearest row
    while (!(obj instanceof Row)) {
      // Reaching a null parent means no ancestor of the selection is a Row.
      if (obj == null) return null;
      obj = table.getTreeModel().getParent(obj);
    }

    return (Row) obj;
  }

  private static class EventGroup {
    @NotNull private final AppComponent2 context;
    @NotNull private final Database dataStore;
    @NotNull private final String name;
    /**
     * A LinkedHashMap keeps binding order; binding the same table again replaces its field, but
     * the earlier field keeps its entries in the maps below.
     */
    @NotNull private final Map<EventTable, EventColumn> eventFieldMap = new LinkedHashMap<>();
    @NotNull private final Map<EventColumn, Comparator<Row>> comparators = new LinkedHashMap<>();
    @NotNull private final Map<EventColumn, CellFormatter<Row>> formatters = new LinkedHashMap<>();
    /**
     * Used only for rows that do not resolve to an EventRow; configureEventCount and addTextColumn
     * replace it together with the comparator.
     */
    @NotNull private CellFormatter<Row> formatter = DEFAULT_FORMATTER;
    @NotNull private Comparator<Row> comparator = MathUtils.defaultComparator();

    EventGroup(@NotNull AppComponent2 context, @NotNull Database dataStore, @NotNull String name) {
      this.context = context;
      this.dataStore = dataStore;
      this.name = name;
    }

    /**
     * Relies only on CellFormatter's own default behaviour, since nothing is overridden.
     */
    static private final CellFormatter<Row> DEFAULT_FORMATTER = new CellFormatter<Row>() { };

    public void bindField(@NotNull String eventName, @NotNull String fieldName) {
      // Resolved against the schema of the store's state at binding time; an unknown table or
      // column adds nothing.
      EventTable event = dataStore.getState().getSchema().findTable(eventName);
      if (event == null) return;

      EventColumn field = event.findColumn(fieldName);
      if (field == null) return;

      eventFieldMap.put(event, field);
      // A new column model is built for each binding, and its comparator and formatter are stored
      // under the field.
      BackTraceColumn column = new BackTraceColumn(context, event, dataStore);

      comparators.put(field, column.createComparator(field));
      formatters.put(field, column.createFormatter(dataStore, field));
    }

    @NotNull
    public Comparator<Row> getComparator(@NotNull Row row) {
      if (row instanceof EventRow) {
        EventRow event = (EventRow) row;
        return comparators.get(event.column);
      } else {
        return comparator;
      }
    }

    @NotNull
    public CellFormatter<Row> getFormatter(@NotNull Row row) {
      if (row instanceof EventRow) {
        EventRow event = (EventRow) row;
        return formatters.get(event.column);
      } else {
        return formatter;
      }
    }

    @NotNull
    public ViewProvider createGroupRows() {
      // allMatch is true on an empty map, so a frame group with no successful bindings still gets
      // a tab.
      if (eventFieldMap.values().stream().allMatch(column -> column.getEvent().primaryColumn == column)) {
        return new BackTraceTab(this);
      } else {
        throw new IllegalStateException();
      }
    }

    @NotNull
    public Row resolveRow(@NotNull Row row) {
      // Only RecordRow values are resolved, and they are cast to RecordRef; if no bound table is
      // found, the original row is kept.
      Row resolved = row instanceof RecordRow ? findEventRow((RecordRef) row) : row;
      return resolved == null ? row : resolved;
    }

    @Nullable EventRow findEventRow(@NotNull RecordRef ref) {
      EventTable event = ref.table;
      int line = ref.index;

      // climb the parent tables, then fall back to linked objects
      while (true) {
        EventColumn field = eventFieldMap.get(event);
        if (field != null) return new EventRow(line, field);

        EventTable parent = event.getParentTable();
        if (parent == null) {
          // Links are looked up with the original table and index, not with the climbed ones.
          IntBitSet set = ref.table.owner.links.getLinked(ref.index);
          if (set == null) return null;
          IntIterator iter = set.intIterator();
          while (iter.hasNext()) {
            int objectIdx = iter.nextInt();
            EventTable objectEvent = ref.table.owner.getTable(objectIdx);
            field = eventFieldMap.get(objectEvent);
            if (field != null) {
              return new EventRow(objectIdx, field);
            }
          }
          break;
        }
        // The line is converted into the parent's index space before the table changes, so that
        // index and table always agree.
        line = event.getParentMapping().getParentIndex(line);
        event = parent;
      }
      return null;
    }
  }

  private static class EventRow implements FieldColumnModel.IndexedRow, Row {
    final int index;
    @NotNull final EventColumn column;

    public EventRow(int index, @NotNull EventColumn column) {
      this.index = index;
      this.column = column;
    }

    /**
     * True when the row was resolved through its table's primary column.
     */
    public boolean isTopLevel() {
      return column == column.getEvent().primaryColumn;
    }

    @Override
    public int getIndex() {
      return index;
    }
  }

  static class BackTraceTab extends ViewProvider {
    @NotNull final EventGroup group;

    BackTraceTab(@NotNull EventGroup group) {
      super(group.name);
      this.group = group;
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
      return "No back traces for events selected in the upper table";
    }

    @NotNull
    @Override
    public String getDescription() {
      return "Back traces for events selected in the upper table";
    }

    /**
     * Group rows are walked recursively. Each top-level record with a positive field value adds
     * that value as a key with count 1, so records that share a value yield one entry.
     */
    void collect(@Nullable Row row, @NotNull IntIntMap map) {
      if (row instanceof RecordRow) {
        EventRow eventRow = group.findEventRow((RecordRef) row);
        if (eventRow != null && eventRow.isTopLevel()) {
          int tid = (int) eventRow.column.getLongValue(eventRow.index);
          if (tid > 0) map.put(tid, 1);
        }
      }

      if (row instanceof GroupRow) {
        for (Row child : row.getChildren()) collect(child, map);
      }
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext e) {
      return findEvent(e) != null;
    }

    @Override
    @NotNull
    public JComponent createComponent(@NotNull ActionContext e) {
      IntIntMap map = new IntIntMap();
      collect(findEvent(e), map);
      // Empty happens when there is no selection, nothing resolves, or every value is zero or
      // negative.
      if (map.isEmpty()) {
        return SwingUtils.createPanel(getEmptyMessage());
      } else {
        PooledBitMarker marker = group.dataStore.getState().createMarker();
        // Each collected key is marked; the callback returns true to keep iterating.
        map.forEachKey(pack -> {
          marker.mark(pack);
          return true;
        });

        ValueAsIsMetric valueColumn = new ValueAsIsMetric() {
          @Override
          public long getSampleValue(int packedSampleIdx) {
            // Marked keys always map to 1, which is what this metric reports.
            return map.get(packedSampleIdx);
          }

          @Override
          public long getValueFor(@NotNull ThreadRecord sample, int packedSampleIdx) {
            // This metric supplies values only by packed index; the per-record path throws.
            throw new UnsupportedOperationException();
          }

          @NotNull
          @Override
          public String getName() {
            return "Events";
          }

          @NotNull
          @Override
          public String getTooltipText() {
            return "Events count";
          }

          @Override
          public boolean isSummable() {
            return false;
          }
        };

        CallTreePanel panel = new CallTreePanel(group.context, group.dataStore, marker,
                new Metric[]{valueColumn}, null, "probe-inspection-back-trace",
                new ExportSection("Back traces"), MenuFactory.createFileToolsMenu(group.context), null, false, MeasureKind.OTHER);

        // The root is expanded so the first level of the call tree shows without a click.
        panel.table.expandRoot();
        return panel;
      }
    }
  } // BackTraceTab

  /**
   * Reads values from the EventRow's own bound column, whatever field is passed in, so rows handed
   * to it must already be resolved EventRows or Checks.fail is called.
   */
  static class BackTraceColumn extends FieldColumnModel {
    @NotNull private final Database dataStore;

    BackTraceColumn(@NotNull AppComponent2 context, @NotNull EventTable event, @NotNull Database dataStore) {
      super(context, event);
      this.dataStore = dataStore;
    }

    @NotNull
    protected String formatRow(@NotNull Row row, @NotNull EventColumn field) {
      if (!(row instanceof EventRow)) Checks.fail();
      EventRow target = (EventRow) row;
      field = target.column;
      // The field was reassigned above, so formatting uses the column the row was resolved to.
      long format = getRowValue(row, field);

      return FieldValues.format(format, field, formatter, dataStore);
    }

    protected boolean isEmptyRow(@NotNull Row row, @NotNull EventColumn field) {
      // A resolved row is never treated as empty, so every cell gets formatted.
      return false;
    }

    protected long getRowValue(@NotNull Row row, @NotNull EventColumn field) {
      if (!(row instanceof EventRow)) Checks.fail();
      EventRow er = (EventRow) row;
      // The EventRow index is used as the row index in the bound column.
      return FieldValues.getValue(er.index, er.column, formatter);
    }

    @Override
    protected long getValue(@NotNull Object obj, @NotNull EventColumn field) {
      return getRowValue((Row) obj, field);
    }

    @Override
    protected boolean isEmptyValue(@NotNull Object obj, @NotNull EventColumn field) {
      return isEmptyRow((Row) obj, field);
    }

    @Override
    @NotNull
    protected String getText(@NotNull Object obj, @NotNull EventColumn field) {
      return formatRow((Row) obj, field);
    }
  } // BackTraceColumn
}
