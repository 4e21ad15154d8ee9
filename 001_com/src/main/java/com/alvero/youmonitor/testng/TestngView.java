/*
 * Swing panel showing a Build's TestNG events as a sortable tree table with Start, Duration and
 * Name columns. The ViewMode picks the row source: PLAIN_LIST flattens the session through
 * METHOD_FILTER, and the two grouped modes build one TestClassNode root per class. EventTable
 * feeds roots and children from that source to the table, and EventRenderer draws each row with
 * run and method counts.
 */
package com.alvero.youmonitor.testng;

import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.AutoExpander;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.ReportRenderer;
import com.alvero.youmonitor.build.AbstractCounterStats;
import com.alvero.youmonitor.build.ChainCollector;
import com.alvero.youmonitor.build.DelegatingEventSource;
import com.alvero.youmonitor.build.EventBase;
import com.alvero.youmonitor.build.EventFlattener;
import com.alvero.youmonitor.build.EventTimeColumns;
import com.alvero.youmonitor.build.IconSet;
import com.alvero.youmonitor.build.ItemSet;
import com.alvero.youmonitor.build.TimeBasis;
import com.alvero.youmonitor.di.AppComponent;
import com.alvero.youmonitor.index.Build;
import com.alvero.youmonitor.index.LogStats;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class TestngView extends JPanel implements ViewSource<EventBase> {

  @NotNull
  private final DataView<EventBase> table;
  @NotNull
  private final EventTimeColumns<EventBase> columnSpec = new EventTimeColumns<EventBase>() {
    @Override
    public boolean isAdjusted() {
      return true;
    }
  };
  /**
   * Total duration passed to the Duration column; it is set in the constructor before EventTable
   * is created, which reads it.
   */
  private final long rootDuration;
  @NotNull
  private final AppComponent snapshot;
  @NotNull
  private final Build session;
  @NotNull
  private final ViewMode mode;

  public enum ViewMode {
    METHODS_BY_CLASS_ALL,
    METHODS_BY_CLASS_TEST_ONLY,
    PLAIN_LIST;
  }

  /**
   * Row source for the grouped modes: class nodes as roots, each class's method nodes as their
   * children, and flattened events below those.
   */
  private final class TestRowSource extends ItemSet<EventBase> {

    private final EventFlattener flattener = new EventFlattener(session, EventFilter.ACCEPT_ALL);
    /**
     * When true, configuration methods are grouped along with test methods; when false, only test
     * methods are.
     */
    private final boolean groupByClass;

    private TestRowSource(boolean groupByClass) {
      this.groupByClass = groupByClass;
    }

    @Override
    public EventBase[] getItems() {
      List<EventBase> nodes = new ArrayList<>();
      // Used only for lookup; roots stay in the order each class is first seen, because a class
      // node is appended to the list when created. Events A.m1, B.m2, A.m3 give roots [A, B], and
      // A holds m1 and m3.
      Map<String, TestClassNode> classNodes = new HashMap<>();
      // Test methods (plus configuration methods when grouping all) are grouped under one node per class
      for (MeasurableRecord event : session.getEvents()) {
        if (event instanceof TestMethodNode2 || (groupByClass && (event instanceof TestMethodNode))) {
          String className = ((TestMethodNode) event).className;
          TestClassNode classNode = classNodes.get(className);
          if (classNode == null) {
            classNode = new TestClassNode(className);
            classNodes.put(className, classNode);
            nodes.add(classNode);
          }
          classNode.addTest((TestMethodNode) event);
        }
      }
      return nodes.toArray(EventBase.NO_EVENTS);
    }

    @Override
    public EventBase[] findRelated(@NotNull EventBase parent) {
      if (parent instanceof TestClassNode) {
        // Each member is replaced by the result of its copy() before the array is returned.
        MeasurableRecord[] methods = ((TestClassNode) parent).getMembers().toArray(MeasurableRecord.EMPTY_ARRAY);
        for (int i = 0; i < methods.length; i++) {
          methods[i] = methods[i].copy();
        }
        return methods;
      } else {
        // Any other parent must be a MeasurableRecord, or the cast fails.
        return flattener.childrenOf((MeasurableRecord) parent);
      }
    }
  }

  public TestngView(@NotNull AppComponent snapshot, @NotNull Build session, @NotNull TestngView.ViewMode mode) {
    super(new GridBagLayout());
    this.snapshot = snapshot;
    this.session = session;
    // These fields must be set before EventTable is built below, because its constructor reads
    // mode, session and snapshot.
    this.mode = mode;

    LogStats allTree = session.getTree();
    // METHODS_BY_CLASS_TEST_ONLY takes its duration from getObjectStats(); the other modes use
    // getGcStats().
    LogStats methodsTree = mode == ViewMode.METHODS_BY_CLASS_TEST_ONLY ? allTree.getObjectStats() : allTree.getGcStats();
    rootDuration = methodsTree.getDuration();

    EventTable eventTable = new EventTable();
    table = new ViewBuilder<EventBase>()
        .withSource(eventTable)
        .withName("Nothing to show")
        .withDisplayModeName("Event log")
        .build();

    AutoExpander expander = new AutoExpander<EventBase>(table);
    // The filter rejects TestClassNode rows, so the expander's predicate holds only for method and
    // event rows.
    expander.setFilter((Predicate<EventBase>) (node) -> !(node instanceof TestClassNode));
    expander.install();
    // Sorts by the Name column first; this needs eventTable built, since treeColumn is set in its
    // constructor.
    table.setSortedColumnIndex(eventTable.treeColumn);

    GridBuilder gb = new GridBuilder(1);
    gb.addNarrowRow(new TableScrollPane(table));
    gb.layoutInto(this);
  }

  @Override
  @NotNull
  public JComponent createView() {
    return this;
  }

  @Override
  @NotNull
  public DataView<EventBase> getBinding() {
    return table;
  }

  /**
   * Tree model that takes its roots and children from the source chosen by mode and defines the
   * three columns.
   */
  private final class EventTable extends ObservedTree<EventBase> {

    @NotNull
    final ItemSet<EventBase> rows;
    final int treeColumn;

    private EventTable() {
      super(EventBase.NO_EVENTS);
      switch (mode) {
        case PLAIN_LIST:
          rows = new DelegatingEventSource(new EventFlattener(session, TestMethodNode.METHOD_FILTER));
          break;
        case METHODS_BY_CLASS_TEST_ONLY:
          rows = new TestRowSource(false);
          break;
        case METHODS_BY_CLASS_ALL:
          rows = new TestRowSource(true);
          break;
        default:
          // Reached only if a mode is added to ViewMode without a case here.
          throw new UnsupportedOsException(mode);
      }

      TreeTableColumns columns = getObservers();
      columns.addColumn(new Column<EventBase>("Start",
          columnSpec.byStart(this), columnSpec.createStartColumn(session, this),
          "Event start time (time passed since the beginning of the very first event)")
          .withSortOrder(SortOrder.ASC));
      columns.addPrimaryColumn(
          new Column<EventBase>(
              "Duration",
              columnSpec.byEnd(TimeBasis.INCLUSIVE, this),
              columnSpec.createDurationColumn(TimeBasis.INCLUSIVE, this, rootDuration),
              "Event duration").withSortOrder(SortOrder.DESC));
      // Read before Name is added, so it is the index the Name column takes.
      treeColumn = columns.getColumnCount();
      columns.addColumn(new Column<EventBase>("Name", new NameComparator(), new EventRenderer(snapshot.getLauncher())));
    }

    @Override
    public void collectKey(@NotNull HashSet<Object> out, @NotNull EventBase node) {
      // Fills out with the keys ChainCollector gathers for this node.
      ChainCollector.collectChain(out, node);
    }

    @Override
    @NotNull
    protected EventBase[] getRootNodes() {
      return rows.getItems();
    }

    @Override
    @NotNull
    protected EventBase[] getChildren(@NotNull EventBase node) {
      return rows.findRelated(node);
    }
  }

  /**
   * Orders rows by display name through MathUtils.compareStrings; the raw compare casts both
   * arguments, so any object that is not an EventBase fails.
   */
  private static final class NameComparator implements Comparator {

    public int compareNames(@NotNull EventBase event1, @NotNull EventBase event2) {
      return MathUtils.compareStrings(event1.getDisplayName(), event2.getDisplayName());
    }

    @Override
    public int compare(@NotNull Object o1, @NotNull Object o2) {
      return compareNames((EventBase) o1, (EventBase) o2);
    }
  }

  private final class EventRenderer extends ReportRenderer<EventBase> {

    public EventRenderer(@NotNull IconSet iconSet) {
      super(iconSet);
    }

    @Override
    protected void renderCell(@NotNull CellState<? extends EventBase> cellState) {
      EventBase node = cellState.value;
      // The parent decides both the run count prefix and whether the time is shown.
      EventBase parent = (EventBase) table.getTreeModel().getParent(node);
      if (parent instanceof AbstractCounterStats) {
        long n = ((AbstractCounterStats) parent).getCountOf(node);
        // A method recorded three times under its class gets the prefix "(3 runs)"; a single run
        // gets none.
        if (n > 1) {
          appendText("(" + n + " runs)");
          addGap(Dimens.SPACING_XS);
        }
      }

      boolean displayTime = true;
      if (parent != null) {
        // In PLAIN_LIST every row with a parent moves to a new line without its time; in the
        // grouped modes this happens only when the parent is not a class node, so direct children
        // of a class keep their time.
        if (mode == ViewMode.PLAIN_LIST || ((mode == ViewMode.METHODS_BY_CLASS_TEST_ONLY || mode == ViewMode.METHODS_BY_CLASS_ALL) && !(parent instanceof TestClassNode))) {
          renderNewline();
          displayTime = false;
        }
      }

      if (node instanceof MeasurableRecord) {
        render((MeasurableRecord) node, parent, displayTime);
      } else if (node instanceof TestClassNode) {
        TestClassNode classNode = (TestClassNode) node;
        renderTestLine(null, classNode.className, null, null, iconSet.classIcon);
        int nMethods = ((AbstractCounterStats) node).getCount();
        addGap(Dimens.SPACING_XS);
        // Singular for one, for example "(1 method)", and plural above that, for example "(4
        // methods)".
        appendText("(" + nMethods + (nMethods > 1 ? " methods" : " method") + ")");
      } else {
        // Only MeasurableRecord and TestClassNode rows are expected; any other node type fails
        // here.
        throw new UnsupportedOsException(node);
      }
    }
  }
}
