/*
 * Builds a tree-table tab of back-trace inspection results. It shows one column per registered
 * group of event-table columns and, when frame groups exist, extra tabbed views that count how
 * often each method appears as a frame under the selected row. Callers register groups through
 * addColumns, addFrame, addOpenEntries, configureEventOrdering and addTextColumn before calling
 * getView, because the row model reads the group list only when the panel is built. setRows and
 * getTable need the panel that getView creates. For each cell, Group.resolveRow maps a record
 * reference to a row of one of the group's own columns, by climbing parent tables or following
 * back references, and that resolved row chooses both the comparator and the renderer; rows it
 * cannot map fall back to the group's defaults.
 */
package com.alvero.ae.probe.backtrace;

import collections.primitive.AbstractTranslatableIdMap;
import app.hash.IntSetIterator;
import app.hash.IntCollection;

import com.alvero.actions.ExtraAction;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RawValueMetric;
import com.alvero.snapshot.RecordRef;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.Anchor;
import com.alvero.ui.CostCategory;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.calltree.ColumnRenderers;
import com.alvero.ae.calltree.EventTreePanel;
import com.alvero.ae.calltree.EventViews;
import com.alvero.ae.calltree.RangeEventsView;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.methodlist.MethodTreePanel;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ui.tree.TreeRowModel;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ui.tree.TreeTablePanel;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.view.BaseView;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.support.EventDispatch;
import com.alvero.support.Strings;
import com.alvero.support.Utils;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Owns the group definitions and the current result rows; the nested panel, row model and views
 * all read them through the enclosing instance.
 */
public final class BackTraceTab {
  @NotNull private final ServiceComponent session;
  @NotNull private final Database context;
  @NotNull private final String title;
  @NotNull private final String key;

  /**
   * Created anew by each getView call and null until the first one; getTable and setRows require
   * it.
   */
  @Nullable2 private ViewPanel panel;
  /**
   * Top-level result rows last passed to setRows; while this is null, RowModel.getRows returns its
   * empty array.
   */
  @Nullable2 private ArrayList<BackTraceInspection.ResultNode> rows;

  /**
   * Groups that become table columns, kept in registration order.
   */
  @NotNull private final ArrayList<Group> groups = new ArrayList<>();
  /**
   * Groups that feed the back-trace views shown next to the table; each must hold only frame
   * columns, or createBackTraceView throws.
   */
  @NotNull private final ArrayList<Group> frameGroups = new ArrayList<>();

  public BackTraceTab(
      @NotNull ServiceComponent session,
      @NotNull Database context,
      @NotNull String title,
      @NotNull String key) {
    this.session = session;
    this.context = context;
    this.title = title;
    this.key = key;
  }

  @NotNull
  public JComponent getView() {
    // A new panel replaces any earlier one, and its RowModel copies the column list from groups at
    // this moment, so groups added later appear only after another getView call.
    this.panel = new ViewPanel();

    //noinspection SimplifyStreamApiCallChains
    JComponent result =
      this.frameGroups.isEmpty() ? this.panel :
        new AnalysisTabs(this.panel,
             this.frameGroups.stream().map(Group::createBackTraceView).collect(Collectors.toList()),
             this.session.getRegistry()).getComponent();
    if (result != null) {
      return result;
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public TitledScrollPane getTable() {
    // Fails through requireNonNull when getView has not been called yet.
    TitledScrollPane result = Preconditions2.requireNonNull(this.panel).tablePanel;
    if (result != null) {
      return result;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public void setRows(@NotNull ArrayList<BackTraceInspection.ResultNode> rows) {
    Preconditions2.requireNonNull(this.panel);

    // Reloads the table on the event thread, or directly when already there, while the previous
    // rows are still stored.
    EventDispatch.runOnEdtOrNow(this.panel.table::reload);

    this.rows = rows;

    // The tree gets expand controls only when at least one top-level row is a ParentNode, so a
    // list of plain records stays flat and an empty list turns expansion off.
    boolean expandable = false;
    for (BackTraceInspection.ResultNode row : rows) {
      if (row instanceof BackTraceInspection.ParentNode) {
        expandable = true;
        break;
      }
    }

    this.panel.table.setExpandable(expandable);

    // Queued after the rows and the flag are stored, so this reload runs on the event thread and
    // reads the new rows.
    EventQueue.invokeLater(this.panel.table::reload);
  }

  @NotNull
  private Group getOrCreateGroup(
      @NotNull String name,
      @NotNull ArrayList<Group> groups) {
    // Linear search by name: registering the same name again reuses the group, so columns and
    // defaults accumulate in one column instead of forming a second one.
    for (Group group : groups) {
      if (group.name.equals(name)) {
        if (group != null) {
          return group;
        }
        throw new IllegalStateException("Method must not return null");
      }
    }

    // A new group is appended at the end, which fixes its position among the table columns or the
    // tabs.
    Group group = new Group(this.session, this.context, name);
    groups.add(group);
    if (group != null) {
      return group;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public void addColumns(
      @NotNull String name,
      @NotNull String column,
      @NotNull String... tables) {
    Group group = getOrCreateGroup(name, this.groups);

    // The same column name is looked up in each listed table; Group.addColumn skips a table or
    // column that does not exist.
    for (String table : tables) {
      group.addColumn(table, column);
    }
  }

  public void addFrame(
      @NotNull String name,
      @NotNull String table) {
    // Frame groups always read the column named frame of the given table.
    getOrCreateGroup(name, this.frameGroups)
      .addColumn(table, "frame");
  }

  public void addOpenEntries(
      @NotNull String name,
      @NotNull String... frames) {
    for (String frame : frames) {
      // Each frame name gets the suffix .Open, so a name X registers the frame column of table
      // X.Open.
      addFrame(name, frame + ".Open");
    }
  }

  public void configureEventOrdering() {
    // Reuses or creates the Event # column; its default renderer and comparator apply only to rows
    // that this group cannot resolve to one of its own column rows.
    Group group = getOrCreateGroup("Event #", this.groups);
    group.defaultHandler = new ColumnRenderers.CellRenderer() {
      public void renderCell(@NotNull com.alvero.ae.tree.ActionContext<? extends BackTraceInspection.ResultNode> ctx, @NotNull BackTraceInspection.ResultNode row) {
        if (row instanceof BackTraceInspection.ParentNode) {
          // For a branch, the child count is formatted through TimeLabels.format and followed by "
          // event" for exactly one child and " events" otherwise.
          int styles = row.getChildren().length;

          addLine(TimeLabels.format(styles));
          addLine((styles == 1) ? " event" : " events");
        } else if (row instanceof RecordRef) {
          RecordRef row1 = (RecordRef)row;
          // A record shows its table name and row index, so row 12 reads as the table name
          // followed by " #12", and a View in Table link only when the context sets showTableLink.
          addText(row1.table.getName() + " #" + row1.getRowIndex(), TextStyle.EMPHASIS);
          if (ctx.showTableLink) {
            addLink("View in Table");
          }
        }
      }

      public void renderEvent(@NotNull com.alvero.ae.tree.ActionGroup<?> table, @NotNull BackTraceInspection.ResultNode row) {
        if (row instanceof RecordRef) {
          // Opening the event view needs an action context derived from the tree component.
          ActionContext ctx = ActionContexts.of(table);

          RecordRef row1 = (RecordRef)row;
          EventViews.showEvent(BackTraceTab.this.session, ctx, row1);
        }
      }

      // Untyped entry points called by the renderer framework; they cast to ResultNode and forward
      // to the typed methods above.
      @Override
      public void renderCell(@NotNull com.alvero.ae.tree.ActionContext ctx, @NotNull Object row) {
        renderCell(ctx, (BackTraceInspection.ResultNode)row);
      }

      @Override
      public void renderEvent(@NotNull com.alvero.ae.tree.ActionGroup table, @NotNull Object row) {
        renderEvent(table, (BackTraceInspection.ResultNode)row);
      }
    };
    // Branches sort by child count and records by row index on one integer scale, so a branch with
    // 5 children sorts after a record at index 3.
    group.defaultComparator = Comparator.comparingInt(this::rowOrder);
  }

  private int rowOrder(@NotNull BackTraceInspection.ResultNode row) {
    return switch (row) {
      case BackTraceInspection.ParentNode branch -> branch.getChildren().length;
      case RecordRef row1 -> row1.getRowIndex();
      // Any other ResultNode kind makes this comparator throw IllegalArgumentException during a
      // sort.
      default -> throw new IllegalArgumentException("Unknown row: " + row);
    };
  }

  public void addTextColumn(
      @NotNull String name,
      @NotNull TextProvider provider) {
    Group group = getOrCreateGroup(name, this.groups);
    group.defaultHandler = new ColumnRenderers.CellRenderer() {
      public void renderCell(@NotNull com.alvero.ae.tree.ActionContext<? extends BackTraceInspection.ResultNode> ctx, @NotNull BackTraceInspection.ResultNode row) {
        // A null text leaves the cell empty; other text passes through Strings.normalize before
        // display.
        String name = provider.getText(row);
        if (name != null) {
          addLine(Strings.normalize(name));
        }
      }

      @Override
      public void renderCell(@NotNull com.alvero.ae.tree.ActionContext ctx, @NotNull Object row) {
        renderCell(ctx, (BackTraceInspection.ResultNode)row);
      }
    };
    // Sorting compares the raw provider texts, not the normalized ones, ignoring case, and asks
    // the provider again for each comparison.
    group.defaultComparator = (rowA, rowB) -> {
      String nameA = provider.getText(rowA), nameB = provider.getText(rowB);
      return Utils.compareStringsIgnoreCase(nameA, nameB);
    };
  }

  @Nullable2
  private static BackTraceInspection.ResultNode findEventRow(@NotNull ActionContext ctx) {
    // Works only when the action context's component is the result tree; any other component
    // yields null.
    if (ctx.getComponent() instanceof com.alvero.ae.tree.ActionGroup) {
      com.alvero.ae.tree.ActionGroup table1 = (com.alvero.ae.tree.ActionGroup)ctx.getComponent();

      // Climb from the selection up to the nearest result row
      Object row = table1.getSelected();
      while ((! (row instanceof BackTraceInspection.ResultNode)) && (row != null))
        row = table1.getHierarchy().getParentOf(row);

      // Null when nothing is selected or when no ancestor of the selection is a ResultNode,
      // because the climb stops once getParentOf returns null.
      return (BackTraceInspection.ResultNode)row;
    }
    return null;
  }

  /**
   * Supplies the text for a column registered by addTextColumn; returning null gives an empty
   * cell.
   */
  public interface TextProvider {
    @Nullable2
    String getText(@NotNull BackTraceInspection.ResultNode row);
  }

  /**
   * One table column or one back-trace tab, built from at most one column per event table plus
   * optional default renderer and comparator.
   */
  private static class Group {
    @NotNull private final ServiceComponent session;
    @NotNull private final Database context;
    @NotNull private final String name;

    /**
     * Maps each event table to the single column this group reads from it; adding a second column
     * for the same table replaces it here, while the comparator and handler maps keep entries for
     * both.
     */
    @NotNull private final Map<EventTable, EventColumn> columns = new LinkedHashMap<>();
    /**
     * Keyed by column so a GroupRow, which carries its column, finds its comparator and renderer
     * directly; every column stored in columns has an entry in this map and in handlers.
     */
    @NotNull private final Map<EventColumn, Comparator<BackTraceInspection.ResultNode>> comparators = new LinkedHashMap<>();
    @NotNull private final Map<EventColumn, ColumnRenderers.Renderer<BackTraceInspection.ResultNode>> handlers = new LinkedHashMap<>();

    /**
     * Shared renderer with no overrides of its own, used until a default renderer is set.
     */
    @NotNull private static final ColumnRenderers.Renderer<BackTraceInspection.ResultNode> EMPTY_HANDLER = new ColumnRenderers.Renderer<>() {};
    @NotNull private ColumnRenderers.Renderer<BackTraceInspection.ResultNode> defaultHandler = EMPTY_HANDLER;
    @NotNull private Comparator<BackTraceInspection.ResultNode> defaultComparator = Utils.zeroComparator();

    Group(
        @NotNull ServiceComponent session,
        @NotNull Database context,
        @NotNull String name) {
      this.session = session;
      this.context = context;
      this.name = name;
    }

    public void addColumn(
        @NotNull String tableName,
        @NotNull String columnName) {
      // The lookup goes through the current state's event tables; a missing table or column leaves
      // the group unchanged.
      EventTable table = this.context.getState().getEvents().findTable(tableName);
      if (table != null) {
        EventColumn column = table.findColumn(columnName);
        if (column != null) {
          this.columns.put(table, column);

          // A separate ColumnRenderers helper is built for each table, so the comparator and
          // renderer read values through that table's columns.
          GroupColumns env = new GroupColumns(this.session, table, this.context);

          this.comparators.put(column, env.createComparator(column));
          this.handlers.put(column, env.createRenderer(this.context, column));
        }
      }
    }

    @NotNull
    public Comparator<BackTraceInspection.ResultNode> getComparator(@NotNull BackTraceInspection.ResultNode row) {
      Comparator<BackTraceInspection.ResultNode> temp;

      // Rows resolved to one of this group's columns use that column's comparator; all other rows
      // use the group default.
      if (row instanceof GroupRow) {
        temp = this.comparators.get(((GroupRow) row).column);
        if (temp != null) {
          return temp;
        }
      } else {
        temp = this.defaultComparator;
        if (temp != null) {
          return temp;
        }
      }

      throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public ColumnRenderers.Renderer<BackTraceInspection.ResultNode> getHandler(@NotNull BackTraceInspection.ResultNode row) {
      ColumnRenderers.Renderer<BackTraceInspection.ResultNode> temp;

      if (row instanceof GroupRow) {
        temp = this.handlers.get(((GroupRow) row).column);
        if (temp != null) {
          return temp;
        }
      } else {
        temp = this.defaultHandler;
        if (temp != null) {
          return temp;
        }
      }

      throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public BaseView createBackTraceView() {
      // Back-trace views count frame values, so every column of the group must be its table's
      // frame column; otherwise IllegalStateException is thrown.
      if (this.columns.values().stream().allMatch(c -> c.getOwner().frameColumn == c)) {
        return new BackTraceView(this);
      }
      throw new IllegalStateException();
    }

    @NotNull
    public BackTraceInspection.ResultNode resolveRow(@NotNull BackTraceInspection.ResultNode row) {
      BackTraceInspection.ResultNode row1;

      // Only object nodes are resolved, and they are cast to RecordRef; other rows, and object
      // nodes for which no group column is found, pass through unchanged.
      if (row instanceof BackTraceInspection.ObjectNode) {
        row1 = findGroupRow((RecordRef)row);
      } else {
        row1 = row;
      }

      if (row1 == null) {
        row1 = row;
      }

      if (row1 != null) {
        return row1;
      }
      throw new IllegalStateException("Method must not return null");
    }

    // Walks up the parent tables first, then falls back to rows referring to this one
    @Nullable2
    GroupRow findGroupRow(@NotNull RecordRef ref) {
      EventTable table = ref.table;

      int index = ref.index;

      // Climbs the parent chain, translating the index at each step: if the record is row 7 of a
      // child table whose parent maps it to row 2, and the group has a column for the parent, the
      // result is row 2 with that column.
      for (EventTable tbl = table;;) {
        EventColumn column = this.columns.get(tbl);
        if (column != null) {
          return new GroupRow(index, column);
        }

        EventTable parentTable = tbl.getParentTable();
        if (parentTable == null) break;

        index = tbl.requireParent().parentIndexOf(index);
        tbl = parentTable;
      }

      // The fallback starts again from the original table and index, not the climbed ones, and
      // returns the first referring row whose table has a column here; with several matches, the
      // iteration order of the referrer set decides.
      IntCollection referrers = table.owner.backReferences.referencesTo(ref.index);
      if (referrers != null) {
        IntSetIterator it = referrers.iterator();
        while (it.hasNext()) {
          int rowIndex = it.next();

          EventTable tbl2 = table.owner.tableFor(rowIndex);
          EventColumn column = this.columns.get(tbl2);
          if (column != null) {
            return new GroupRow(rowIndex, column);
          }
        }
      }
      return null;
    }
  }

  private static class GroupRow implements ColumnRenderers.ObjectRef, BackTraceInspection.ResultNode {
    /**
     * Row index inside the column's own table, used whenever the column's value is read.
     */
    final int index;
    @NotNull final EventColumn column;

    public GroupRow(int index, @NotNull EventColumn column) {
      this.index = index;
      this.column = column;
    }

    /**
     * True when the column is its table's frame column, which is the only kind BackTraceView
     * counts.
     */
    public boolean isTopLevel() {
      return this.column == this.column.getOwner().frameColumn;
    }

    @Override
    public int getId() {
      return this.index;
    }
  }

  /**
   * Renders and compares GroupRow values for one table; every typed method requires a GroupRow
   * through requireInstance and fails on any other row.
   */
  static class GroupColumns extends ColumnRenderers {
    @NotNull private final Database context2;

    GroupColumns(
        @NotNull ServiceComponent session,
        @NotNull EventTable table,
        @NotNull Database context) {
      super(session, table);
      this.context2 = context;
    }

    @NotNull
    protected String isClosedFor(@NotNull BackTraceInspection.ResultNode object, @NotNull EventColumn column) {
      EventColumn column1 = Preconditions2.requireInstance(object, GroupRow.class).column;

      String text = EventTreePanel.formatValue(this.getSortValue(object, column1), column1, this.columns, this.context2);
      if (text != null) {
        return text;
      }
      throw new IllegalStateException("Method must not return null");
    }

    protected boolean isHighlighted(@NotNull BackTraceInspection.ResultNode object, @NotNull EventColumn column) {
      return false;
    }

    /**
     * Sorting and formatting share this value, so a cell sorts by the number behind its displayed
     * text.
     */
    protected long getSortValue(@NotNull BackTraceInspection.ResultNode object, @NotNull EventColumn column) {
      GroupRow row = Preconditions2.requireInstance(object, GroupRow.class);
      return EventTreePanel.cellValue(row.index, row.column, this.columns);
    }

    /**
     * Framework entry points that cast to ResultNode and forward to the typed methods.
     */
    @Override
    protected long rawValue(@NotNull Object object, @NotNull EventColumn column) {
      return this.getSortValue((BackTraceInspection.ResultNode)object, column);
    }

    @Override
    protected boolean isHighlighted(@NotNull Object object, @NotNull EventColumn column) {
      return this.isHighlighted((BackTraceInspection.ResultNode)object, column);
    }

    @Override
    @NotNull
    protected String formatText(@NotNull Object object, @NotNull EventColumn column) {
      String text = this.isClosedFor((BackTraceInspection.ResultNode)object, column);
      if (text != null) {
        return text;
      }
      throw new IllegalStateException("Method must not return null");
    }
  }

  /**
   * Holds the tree table built from RowModel and serves that table as its TreeDataSource model.
   */
  private final class ViewPanel extends JPanel implements TreeDataSource<BackTraceInspection.ResultNode> {
    @NotNull private final com.alvero.ae.tree.ActionGroup<BackTraceInspection.ResultNode> table;
    @NotNull private final TreeTablePanel tablePanel;

    public ViewPanel() {
      super(new GridBagLayout());

      // The tree is named by the tab key, styled by the tab title and built with selectable set to
      // false.
      this.table =  new TreeTableBuilder<BackTraceInspection.ResultNode>()
        .from(new RowModel())
        .setName(BackTraceTab.this.key)
        .setStyleName(BackTraceTab.this.title)
        .setSelectable(false)
        .build();
      this.tablePanel = new TreeTablePanel(this.table);

      add(this.tablePanel,
        new GridConstraints(0, 0, 1, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH));

      // The popup offers View in Table and View in Timeline for the selected record, then
      // ExtraAction after a separator.
      ActionGroup menu = new ActionGroup();
      menu.add(new ActionGroup.SeparatorAction("View in"));
      menu.add(new ViewAction("View in Table", (row, panel) -> panel.showInTable(row, true)));
      menu.add(new ViewAction("View in Timeline", (row, panel) -> panel.showInTimeline(row)));
      menu.add(ActionGroup.DEFAULT_SEPARATOR);
      menu.add(new ExtraAction());
      PopupMenus.attach(this.table, menu);
    }

    @Override
    @NotNull
    public JComponent getComponent() {
      return this;
    }

    @Override
    @NotNull
    public com.alvero.ae.tree.ActionGroup<BackTraceInspection.ResultNode> getTableModel() {
      com.alvero.ae.tree.ActionGroup<BackTraceInspection.ResultNode> temp = this.table;
      if (temp != null) {
        return temp;
      }
      throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public com.alvero.ae.tree.ActionGroup<BackTraceInspection.ResultNode> getTreeModel() { return getTableModel(); }

    private class ViewAction extends AppAction {
      @NotNull private final BiConsumer<RecordRef, RangeEventsView> action;

      public ViewAction(@NotNull String title, @NotNull BiConsumer<RecordRef, RangeEventsView> action) {
        setName(title);
        this.action = action;
      }

      @Override
      public void prepare(@NotNull ActionContext ctx) {
        // Both view actions are enabled only while the selected row is a record.
        setEnabled(ViewPanel.this.table.getSelected() instanceof RecordRef);
      }

      @Override
      public void perform(@NotNull ActionContext ctx) {
        BackTraceInspection.ResultNode row = ViewPanel.this.table.getSelected();

        if (row instanceof RecordRef) {
          RecordRef row1 = (RecordRef)row;
          // Gets a view from EventViews.openView, passing whether the current state's type is
          // running, and hands that view and the record to the action.
          this.action.accept(row1, EventViews.openView(BackTraceTab.this.session, ctx, BackTraceTab.this.context.getState().getType().isRunning()));
        }
      }
    }
  }

  /**
   * Feeds the tree table from the enclosing tab: top-level rows come from its rows list and
   * children from each node.
   */
  private final class RowModel extends TreeRowModel {
    final BackTraceTab owner;

    public RowModel() {
      super(new BackTraceInspection.ResultNode[0]);
      this.owner = BackTraceTab.this;

      // One column per entry of groups at construction time; frame groups never become columns
      // here.
      for (Group group : BackTraceTab.this.groups) {
        addColumn(new TreeColumn<>(group.name, new RowComparator(group), new RowListener(group)));
      }
    }

    @NotNull
    protected BackTraceInspection.ResultNode[] getRows() {
      // Copies the list into a new array on each call, so later changes to the list do not alter
      // an array already handed out.
      BackTraceInspection.ResultNode[] rows = (this.owner.rows == null)
        ? (BackTraceInspection.ResultNode[]) this.emptyItems
        : this.owner.rows.toArray(new BackTraceInspection.ResultNode[0]);

      if (rows != null) {
        return rows;
      }
      throw new IllegalStateException("Method must not return null");
    }

    protected boolean isExpandable(@NotNull BackTraceInspection.ResultNode row) {
      return row.isLeaf();
    }

    @NotNull
    protected BackTraceInspection.ResultNode[] getChildren(@NotNull BackTraceInspection.ResultNode row) {
      // Leaf rows report no children, whatever their getChildren would return.
      BackTraceInspection.ResultNode[] rows = row.isLeaf() ? (BackTraceInspection.ResultNode[]) this.emptyItems : row.getChildren();
      if (rows != null) {
        return rows;
      }
      throw new IllegalStateException("Method must not return null");
    }

    @Override
    protected boolean isExpandable(@NotNull Object row) {
      return isExpandable((BackTraceInspection.ResultNode)row);
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
      BackTraceInspection.ResultNode[] result = getRows();
      if (result != null) {
        return result;
      }
      throw new IllegalStateException("Method must not return null");
    }

    @Override
    @NotNull
    protected Object[] getChildren(@NotNull Object row) {
      BackTraceInspection.ResultNode[] result = getChildren((BackTraceInspection.ResultNode)row);
      if (result != null) {
        return result;
      }
      throw new IllegalStateException("Method must not return null");
    }

    /**
     * Orders two rows of one group column after resolving each through the group.
     */
    private static class RowComparator implements Comparator {
      @NotNull final Group group;

      public RowComparator(@NotNull Group group) {
        this.group = group;
      }

      public int compareRows(@NotNull BackTraceInspection.ResultNode a, @NotNull BackTraceInspection.ResultNode b) {
        BackTraceInspection.ResultNode row1 = this.group.resolveRow(a), row2 = this.group.resolveRow(b);
        Comparator comp1 = this.group.getComparator(row1);
        Comparator comp2 = this.group.getComparator(row2);
        Class comp1Cls = comp1.getClass(), comp2Cls = comp2.getClass();
        // When the classes match, only the first row's comparator is applied, so rows of different
        // columns whose comparators share a class are compared by that first comparator.
        if (comp1Cls.equals(comp2Cls)) {
          return comp1.compare(row1, row2);
        }
        // Rows handled by different comparators are ordered by comparator class name
        return comp1Cls.getName().compareTo(comp2Cls.getName());
      }

      @Override
      public int compare(@NotNull Object a, @NotNull Object b) {
        return this.compareRows((BackTraceInspection.ResultNode)a, (BackTraceInspection.ResultNode)b);
      }
    }

    /**
     * Builds a cell for one group column by resolving the row and delegating to the renderer
     * chosen for it.
     */
    private static class RowListener extends ElementBuilder {
      @NotNull final Group group;

      public RowListener(@NotNull Group group) {
        this.group = group;
      }

      @Override
      protected void configure(@NotNull com.alvero.ae.tree.ActionContext ctx) {
        // ctx.value holds the row being drawn; resolving it first means a renderer of a group
        // column receives a GroupRow.
        BackTraceInspection.ResultNode row = this.group.resolveRow((BackTraceInspection.ResultNode)ctx.value);
        ColumnRenderers.Renderer renderer = this.group.getHandler(row);
        renderer.attach(this);
        renderer.renderCell(ctx, row);
      }

      /**
       * Handles an event action on a row the same way but ends in renderEvent, which for the Event
       * # column opens the record's event view.
       */
      protected void updateRow(@NotNull com.alvero.ae.tree.ActionGroup<?> table, @NotNull BackTraceInspection.ResultNode row) {
        BackTraceInspection.ResultNode row1 = this.group.resolveRow(row);
        ColumnRenderers.Renderer renderer = this.group.getHandler(row1);
        renderer.attach(this);
        renderer.renderEvent(table, row1);
      }

      @Override
      protected void updateRow(@NotNull com.alvero.ae.tree.ActionGroup table, @NotNull Object row) {
        updateRow(table, (BackTraceInspection.ResultNode)row);
      }
    }
  }

  /**
   * A tab that lists the methods found as frame values under the row selected in the result table,
   * weighted by how many records hit each method.
   */
  static class BackTraceView extends BaseView {
    @NotNull
    final Group group;

    BackTraceView(@NotNull Group group) {
      super(group.name);
      setDescription("Back traces for events selected in the upper table");
      this.group = group;
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
      return "No back traces for events selected in the upper table";
    }

    // Counts one hit per frame value of top-level rows, descending into branches
    void collectCounts(
        @Nullable2 BackTraceInspection.ResultNode row,
        @NotNull AbstractTranslatableIdMap counts) {
      if (row instanceof BackTraceInspection.ObjectNode) {
        GroupRow groupRow = this.group.findGroupRow((RecordRef)row);
        if ((groupRow != null) && groupRow.isTopLevel()) {
          // The frame value at the row index is used as a method index: two records whose frame
          // rows both hold 42 give method 42 a count of 2, and values of 0 or less are skipped.
          int count = (int) groupRow.column.getValueAt(groupRow.index);
          if (count > 0) {
            counts.add(count, 1);
          }
        }
      }

      // Branches add the counts of all their children recursively; a null row adds nothing.
      if (row instanceof BackTraceInspection.ParentNode) {
        for (BackTraceInspection.ResultNode child : row.getChildren()) {
          collectCounts(child, counts);
        }
      }
    }

    @Override
    @Guarded
    public boolean isApplicable(@NotNull ActionContext ctx) {
      // This check must run on the event thread.
      Preconditions2.assertOnEventThread();
      return BackTraceTab.findEventRow(ctx) != null;
    }

    @Override
    @Guarded
    @NotNull
    public JComponent createContent(@NotNull ActionContext ctx) {
      AbstractTranslatableIdMap counts;
      // Counting walks the whole result subtree; it must run on the event thread.
      Preconditions2.assertOnEventThread();
      counts = new AbstractTranslatableIdMap();

      collectCounts(BackTraceTab.findEventRow(ctx), counts);
      // With nothing counted, the view shows the empty message instead of a method tree.
      if (counts.isEmpty()) {
        JPanel temp = SwingUtils2.createMessagePanel(getEmptyMessage());
        if (temp != null) {
          return temp;
        }
      } else {
        // Every counted method index is marked in the agent-options marker before the tree is
        // built; the callback returns true for every key.
        PooledMarker marker = this.group.context.getState().getAgentOptions();
        counts.forEachKey((methodIndex) -> {
          marker.mark(methodIndex);
          return true;
        });

        // The metric reports each method's hit count as its value, for a session and per id alike;
        // per-thread values throw UnsupportedOperationException and isAvailable reports false.
        RawValueMetric metric = new RawValueMetric() {
          @Override
          public long getSampleValue(int id) {
            return counts.get(id);
          }

          @Override
          public long getValueFor(@NotNull ProfilingSession session, int methodIndex) {
            return this.getSampleValue(methodIndex);
          }

          @Override
          public long getThreadValue(@NotNull ThreadInfo threadInfo, int methodIndex) {
            throw new UnsupportedOperationException();
          }

          @Override
          public long getValueForThread(@NotNull ProfilingSession session, @NotNull ThreadInfo threadInfo, int methodIndex) {
            throw new UnsupportedOperationException();
          }

          @Override
          @NotNull
          public String getName() {
            return "Events";
          }

          @Override
          @NotNull
          public String getDescription() {
            return "Events count";
          }

          @Override
          public boolean isAvailable() {
            return false;
          }
        };

        // The method tree shows the marked methods with the single Events metric, the string
        // probe-inspection-back-trace and a palette titled Back traces.
        MethodTreePanel panel = new MethodTreePanel(
          this.group.session, this.group.context,
          marker,
          new Metric[] { metric },
          null,
          "probe-inspection-back-trace",
          new Palette("Back traces"),
          MenuFactory.buildFileToolsMenu(this.group.session),
          null,
          false,
          CostCategory.OTHER);

        panel.table.refresh();
        if (panel != null) {
          return panel;
        }
      }

      throw new IllegalStateException("Method must not return null");
    }
  }
}
