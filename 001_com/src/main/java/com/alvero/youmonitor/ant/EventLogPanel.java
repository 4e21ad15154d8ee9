/*
 * A Swing panel that shows Ant events as a sortable tree table in one of three view modes. The
 * inner model chooses an element source for the mode and defines the Start, Duration and Name
 * columns. The renderer draws each row, adding call counts under task groups. The shared
 * timeColumns make the time columns relative in the list and grouped views, and a timeline in
 * TIMELINE mode.
 */
package com.alvero.youmonitor.ant;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextStyle;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventColumn;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.TestRunInfo;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.panels.ElementSource;
import com.alvero.youmonitor.panels.EventNodeProvider;
import com.alvero.youmonitor.panels.FilteredChildProvider;
import com.alvero.youmonitor.panels.ModeAwareColumns;
import com.alvero.youmonitor.panels.Node2;
import com.alvero.youmonitor.panels.SampleAggregate;
import com.alvero.youmonitor.panels.TimeMode;
import com.alvero.youmonitor.panels.TrendChainCollector;
import com.alvero.youmonitor.panels.TypedChildProvider;

import java.awt.BorderLayout;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class EventLogPanel extends JPanel implements TreeDataSource<Node2> {

  @NotNull
  private final AppComponent session;

  @NotNull
  private final BuildInfo snapshot;

  /**
   * The total Ant duration, passed to the Duration column's aggregator as the whole build time.
   */
  private final long totalDuration;

  @NotNull
  private final ViewMode viewMode;

  @NotNull
  private final ActionGroup<Node2> table;

  /**
   * viewMode is read on every call, not captured once; this field is initialised before the
   * constructor assigns viewMode, so it must not be queried before then.
   */
  @NotNull
  private final ModeAwareColumns<Node2> timeColumns = new ModeAwareColumns<Node2>() {
    @Override
    public boolean isTimeRelative() {
      // Only TIMELINE uses absolute time; both list modes use relative time.
      return viewMode == ViewMode.PLAIN_LIST ||
             viewMode == ViewMode.GROUP_BY_TASK;
    }
  };

  public EventLogPanel(@NotNull AppComponent session, @NotNull BuildInfo snapshot, @NotNull ViewMode viewMode) {
    super(new BorderLayout());
    this.session = session;
    this.snapshot = snapshot;
    this.viewMode = viewMode;

    TestRunInfo testRun = snapshot.getEventTree();
    totalDuration = testRun.getAntMetric().getDuration();

    // The inner model reads viewMode, snapshot, session, totalDuration and timeColumns, so it is
    // created only after all of them are set.
    EventTableModel elementTree = new EventTableModel();
    this.table = new TreeTableBuilder<>()
      .from(elementTree)
      .setName("Nothing to show")
      .setStyleName("Event log")
      .enableExpandAll()
      .build();

    // Start and Duration are added before Name, so this index is 2, the Name column.
    int defaultSort = elementTree.defaultSortColumn;
    table.setSortColumnIndex(defaultSort);

    TableScrollPane tablePane = new TableScrollPane(table);
    add(tablePane, BorderLayout.CENTER);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return this;
  }

  @NotNull
  @Override
  public ActionGroup<Node2> getTreeModel() {
    return table;
  }

  private final class EventTableModel extends ElementTreeModel2 {

    @NotNull
    final ElementSource<Node2> source;

    final int defaultSortColumn;

    private EventTableModel() {
      super(Node2.EMPTY_NODES);
      // TIMELINE and PLAIN_LIST both keep only Ant events through antFilter, using child and flat
      // providers respectively; GROUP_BY_TASK groups the task events by name.
      switch (viewMode) {
        case TIMELINE: {
          source = new TypedChildProvider(new FilteredChildProvider(snapshot, AntEvent.antFilter));
          break;
        }
        case GROUP_BY_TASK: {
          source = new AntTaskList(snapshot);
          break;
        }
        case PLAIN_LIST: {
          source = new TypedChildProvider(new EventNodeProvider(snapshot, AntEvent.antFilter));
          break;
        }
        default:
          // An enum constant added without a case here fails at construction.
          throw new UnexpectedValueException(viewMode);
      }

      ColumnSet data = getElementStore();
      TreeColumn startColumn =
        data.add(new TreeColumn<Node2>("Start",
                                      timeColumns.startComparator(this),
                                      timeColumns.createTimeline(snapshot, this),
                                      "Event start time (time passed since the beginning of the very first event)")
        .withSortOrder(SortOrder.ASC));
      TreeColumn durationColumn =
        data.add(new TreeColumn<Node2>("Duration",
                                       timeColumns.endComparator(TimeMode.INCLUSIVE, this),
                                       timeColumns.createAggregator(TimeMode.INCLUSIVE, this, totalDuration),
                                       "Event duration")
        .withSortOrder(SortOrder.DESC));

      // Taken before the Name column is added, so it equals the index Name receives.
      defaultSortColumn = data.size();

      data.add(new TreeColumn<Node2>("Name", new NameComparator(),
                                     new EventRenderer(session.getProcessMonitor())));

      // TIMELINE attaches the Start column; the other modes attach Duration.
      TreeColumn sortColumn = viewMode == ViewMode.TIMELINE ? startColumn : durationColumn;
      attach(sortColumn);
    }

    @NotNull
    protected Node2[] getRootNodes() {
      return source.getItems();
    }

    @NotNull
    protected Node2[] getChildNodes(@NotNull Node2 n) {
      return source.getChildren(n);
    }

    public void collectItems(@NotNull HashSet<Object> set, @NotNull Node2 n) {
      TrendChainCollector.collectTrendChain(set, n);
    }

    @Override
    public void collectItems(@NotNull HashSet set, @NotNull Object o) {
      // The raw-typed override casts the element to Node2 and collects its trend chain.
      collectItems(set, (Node2) o);
    }

    @NotNull
    @Override
    protected Object[] getChildItems(@NotNull Object o) {
      // These bridges map the model's Object-based API onto the Node2 methods above.
      return getChildNodes((Node2) o);
    }

    @NotNull
    @Override
    protected Object[] getRootItems() {
      return getRootNodes();
    }
  }

  private final class EventRenderer extends EventColumn<Node2> {

    final EventLogPanel panel;

    public EventRenderer(@NotNull ColumnSpec colSpec) {
      super(colSpec);
      panel = EventLogPanel.this;
    }

    @Override
    protected void configure(@NotNull ActionContext<? extends Node2> ctx) {
      Node2 n = ctx.value;
      // The parent comes from the table's data model and is null for root rows.
      Node2 parent = panel.table.getDataModel().getParent(n);

      if (parent instanceof AntTaskGroup) {
        // Under a task group, a child shows how many times the group counted it; for example, a
        // parent event sampled 3 times shows "(3 calls)", and a single sample shows nothing.
        int calls = ((SampleAggregate)parent).getCountOf(n);
        if (calls > 1) {
          addText(panel.formatCallCount(calls), TextStyle.focusedTab);
          addGap(DpiScale.SMALL);
        }
      }

      boolean withDetails = true;
      // Child rows in the relative modes print a footer and drop the event details; in TIMELINE
      // they print the event status. Root rows do neither and keep the details.
      if (parent != null) {
        if (panel.timeColumns.isTimeRelative()) {
          printFooter();
          withDetails = false;
        }
        else {
          // This cast expects TIMELINE children to be Events.
          printEventStatus((Event) n);
        }
      }

      if (n instanceof Event) {
        printEvent((Event) n, parent, withDetails);
      }
      else if (n instanceof AntTaskGroup) {
        AntTaskGroup group = (AntTaskGroup) n;
        addTitle(group.taskName);
        addGap(DpiScale.SMALL);
        // A group row shows its name and its total sample count, for example "(5 calls)".
        int i = ((SampleAggregate)n).getSampleCount();
        addText(panel.formatCallCount(i), TextStyle.focusedTab);
      }
      else {
        // Any node that is neither an Event nor a group is rejected.
        throw new UnexpectedValueException(n);
      }
    }
  }

  /**
   * 1 gives "(1 call)", 4 gives "(4 calls)", and 0 gives "(0 call)".
   */
  private String formatCallCount(int calls) {
    return "(" + calls + (calls > 1 ? " calls" : " call") + ")";
  }

  /**
   * toString returns the label, so the mode shows as readable text wherever it is printed.
   */
  public enum ViewMode {
    TIMELINE("Timeline"),
    GROUP_BY_TASK("Task list (with back traces)"),
    PLAIN_LIST("List of all events (with back traces)");

    @NotNull
    private final String label;

    ViewMode(@NotNull String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  /**
   * A raw Comparator that casts both arguments to Node2 and orders them by name, ignoring case.
   */
  private static final class NameComparator implements Comparator {
    public int compareNames(@NotNull Node2 o1, @NotNull Node2 o2) {
      return Utils.compareStringsIgnoreCase(o1.getName(), o2.getName());
    }

    @Override
    public int compare(@NotNull Object o1, @NotNull Object o2) {
      return compareNames((Node2) o1, (Node2) o2);
    }
  }
}
