/*
 * Builds a Swing panel that shows a build's JUnit test events in a sortable tree table, either
 * under one row per test class or as a flat list, fixed at construction by the group mode. The
 * constructor creates the inner tree model, whose element source supplies root rows and children,
 * then wires a status filter panel so that every change re-filters the table. The columns show
 * start time, inclusive duration and name. The name column's renderer adds run counts and
 * per-class test counts. A class row survives the passed, failed and skipped filter while any of
 * its tests match.
 */
package com.alvero.youmonitor.junit;

import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.ElementFilter;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeAutoExpander;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventColumn;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.HasStatus;
import com.alvero.youmonitor.TestStatus;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.panels.ElementSource;
import com.alvero.youmonitor.panels.EventNodeProvider;
import com.alvero.youmonitor.panels.ModeAwareColumns;
import com.alvero.youmonitor.panels.Node2;
import com.alvero.youmonitor.panels.SampleAggregate;
import com.alvero.youmonitor.panels.TimeMode;
import com.alvero.youmonitor.panels.TrendChainCollector;
import com.alvero.youmonitor.panels.TypedChildProvider;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class EventLogPanel extends JPanel implements TreeDataSource<Node2> {
  public enum GroupMode {
    GROUP_BY_CLASS, PLAIN_LIST
  }

  /**
   * Read once in the constructor as a primitive, so later changes to the event tree's JUnit metric
   * do not reach the duration aggregator.
   */
  private final long totalDuration;
  private final GroupMode groupMode;

  @NotNull
  private final AppComponent session;

  @NotNull
  private final BuildInfo events;

  @NotNull
  private final TestFilterPanel filterOptions = new TestFilterPanel();

  @NotNull
  private final ActionGroup<Node2> table;

  /**
   * Column helper in time-relative mode, used to build the comparators, timeline and aggregator
   * for the Start and Duration columns.
   */
  @NotNull
  private final ModeAwareColumns<Node2> includeAll = new ModeAwareColumns<Node2>() {
    @Override
    public boolean isTimeRelative() {
      return true;
    }
  };

  public EventLogPanel(@NotNull AppComponent session,@NotNull BuildInfo events,@NotNull GroupMode groupMode) {
    super(new GridBagLayout());
    this.session = session;
    this.events = events;
    this.groupMode = groupMode;
    // The JUnit tests' total duration is the reference passed to the duration aggregator.
    totalDuration = events.getEventTree().getJUnitMetric().getDuration();
    EventTreeModel model = new EventTreeModel();
    // The model must exist before the table is built, because the table takes its rows and columns
    // from it.
    table = new TreeTableBuilder<Node2>().from(model).setName("Nothing to show").setStyleName("Event log").build();
    TreeAutoExpander<Node2> expander = new TreeAutoExpander<Node2>(table);
    // class groups stay collapsed
    expander.setFilter(new Predicate<Node2>() {
      @Override
      public boolean test(Node2 input) {return !(input instanceof ClassGroup);}
    });
    expander.install();
    // Sorts by the column whose index the model recorded just before adding Name.
    table.setSortColumnIndex(model.defaultSortColumn);

    // Each change rebuilds a StatusFilter from the current checkbox states and reapplies it to the
    // whole table.
    filterOptions.addListener(new Runnable() {
      @Override
      public void run() {

        table.applyFilter(createFilter());
      }
    });
    // Populates the filter options from this build's events, restricted to the JUnitTest type.
    filterOptions.update(events, JUnitTest.class);
    GridBuilder grid = new GridBuilder(1);
    // The insets are scaled to the display's cell width, so the spacing grows with DPI.
    grid.addRow(filterOptions).topInset(DpiScale.scaleToCellWidth(0.75)).leftInset(DpiScale.scaleToCellWidth(2.0)).bottomInset(DpiScale.scaleToCellWidth(0.75)).rightInset(DpiScale.scaleToCellWidth(2.0));
    grid.addFilledRow(new TableScrollPane(table));
    grid.addTo(this);
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return this;
  }

  @Override
  @NotNull
  public ActionGroup<Node2> getTreeModel() {
    return table;
  }
  /**
   * Captures a snapshot of the three checkboxes, so a later checkbox change has no effect until a
   * new filter is created.
   */
  private StatusFilter createFilter() {
    return new StatusFilter(filterOptions.isPassedSelected(), filterOptions.isFailedSelected(), filterOptions.isSkippedSelected());
  }
  /**
   * Tree model whose rows come from the element source chosen by the group mode, with three fixed
   * columns.
   */
  private final class EventTreeModel extends ElementTreeModel2 {
    final int defaultSortColumn;
    @NotNull
    private final ElementSource<Node2> grouping;

    private EventTreeModel() {
      super(Node2.EMPTY_NODES);
      switch (groupMode) {
        case GROUP_BY_CLASS: {
          grouping = new ClassGroupProvider();
          break;
        }
        case PLAIN_LIST: {
          // Flat mode: the roots are the build's JUnitTest events and no others.
          grouping =
              new TypedChildProvider(new EventNodeProvider(events, event -> event instanceof JUnitTest));
          break;
        }
        default:
          // Reached only if GroupMode gains a constant this switch does not handle.
          throw new UnexpectedValueException(groupMode);
      }

      ColumnSet columns = getElementStore();
      columns.add(new TreeColumn<Node2>("Start", includeAll.startComparator(this), includeAll.createTimeline(events, this),
                                        "Event start time (time passed since the beginning of the very first event)").withSortOrder(SortOrder.ASC));
      // Duration is added as the selected column. Its aggregator measures each row's inclusive
      // time against the total JUnit duration.
      columns.addAndSelect(new TreeColumn<Node2>("Duration", includeAll.endComparator(TimeMode.INCLUSIVE, this),
                                                 includeAll.createAggregator(TimeMode.INCLUSIVE, this, totalDuration), "Event duration").withSortOrder(SortOrder.DESC));
      // Equals the number of columns present before Name is appended, which is Name's index when
      // columns are appended in order.
      defaultSortColumn = columns.size();
      columns.add(new TreeColumn<Node2>("Name", new NameComparator(), new EventCellRenderer(session.getProcessMonitor())));
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
      // Roots are recomputed on each call. In class mode this builds a new set of ClassGroup
      // objects every time.
      return rootItems();
    }

    @NotNull
    protected Node2[] rootItems() {
      return grouping.getItems();
    }

    @Override
    @NotNull
    protected Object[] childrenOf(@NotNull Object element) {
      return childrenOf((Node2) element);
    }

    @NotNull
    protected Node2[] childrenOf(@NotNull Node2 element) {
      return grouping.itemsFor(element);
    }

    /**
     * Expansion collection follows the trend chain from the given node rather than the tree's own
     * children.
     */
    public void collectInto(@NotNull HashSet<Object> collected,@NotNull Node2 top) {
      TrendChainCollector.collectTrendChain(collected, top);
    }

    @Override
    public void collectInto(@NotNull HashSet collected,@NotNull Object top) {
      collectInto(collected, (Node2) top);
    }
  }

  /**
   * Orders rows by display name without regard to case, so "alpha" and "Beta" sort as a, then b.
   */
  private static final class NameComparator implements Comparator<Node2> {
    public int compare(@NotNull Node2 o1,@NotNull Node2 o2) {
      return Utils.compareStringsIgnoreCase(o1.getName(), o2.getName());
    }
  }

  /**
   * Renders the Name column: an optional run count, then either the event line or the class line
   * with its test count.
   */
  private final class EventCellRenderer extends EventColumn<Node2> {
    final EventLogPanel outer = EventLogPanel.this;

    public EventCellRenderer(@NotNull ColumnSpec definition) {
      super(definition);
    }

    @Override
    protected void configure(@NotNull ActionContext<? extends Node2> context) {
      Node2 event = context.value;
      // The parent comes from the table's data model. It is null for root rows.
      Node2 parent = outer.table.getDataModel().getParent(event);
      if (parent instanceof SampleAggregate) {
        // The count is of this event within its parent aggregate. A count of 3 appends "(3 runs)",
        // while 1 appends nothing.
        long runs = ((SampleAggregate) parent).getCountOf(event);
        if (runs > 1) {
          append("(" + runs + " runs)");
          applyStyle(DpiScale.SMALL);
        }
      }
      // the title is shown only for top-level rows and for direct children of a class group
      boolean renderTitle = true;
      // In flat mode every non-root row loses its title. In class mode only rows nested below a
      // test lose it, and rows directly under a ClassGroup keep it.
      if (parent != null && (groupMode == GroupMode.PLAIN_LIST || (groupMode == GroupMode.GROUP_BY_CLASS && !(parent instanceof ClassGroup)))) {
        printFooter();
        renderTitle = false;
      }

      if (event instanceof Event) {
        printEvent((Event) event, parent, renderTitle);
      } else if (event instanceof ClassGroup) {
        printEntry(null, ((ClassGroup) event).className, null, null, icons.classIcon);
        int sampleCount = ((SampleAggregate) event).getSampleCount();
        applyStyle(DpiScale.SMALL);
        // The label is pluralised only above one: 1 gives "(1 test)" and 4 gives "(4 tests)".
        append("(" + sampleCount + (sampleCount > 1 ? " tests" : " test") + ")");
      } else {
        // Any node that is neither an Event nor a ClassGroup is rejected.
        throw new UnexpectedValueException(event);
      }
    }
  }

  /**
   * Element source for class mode. Roots are ClassGroups, a group's children are its tests, and
   * deeper levels come from event links.
   */
  private final class ClassGroupProvider extends ElementSource<Node2> {
    final EventLogPanel outer = EventLogPanel.this;
    @NotNull
    private final EventNodeProvider classLister = new EventNodeProvider(events, EventFilter.ACCEPT_ALL);

    @Override
    public Node2[] getItems() {
      ArrayList<Node2> result = new ArrayList<Node2>();
      // The map finds an existing group by class name, while the list keeps classes in order of
      // first appearance. For events A.t1, B.t1, A.t2 this yields rows A with two samples and B
      // with one.
      HashMap<String, ClassGroup> groups = new HashMap<String, ClassGroup>();
      for (Event event : events.getEvents()) {
        if (event instanceof JUnitTest) {
          String n = ((JUnitTest) event).className;
          ClassGroup g = groups.get(n);
          if (g == null) {
            g = new ClassGroup(n);
            groups.put(n, g);
            result.add(g);
          }
          g.addEvent((JUnitTest) event);
        }
      }
      return result.toArray(Node2.EMPTY_NODES);
    }

    @Override
    public Node2[] itemsFor(@NotNull Node2 element) {
      if (element instanceof ClassGroup) {
        // the children of a group are copies of its grouped events
        Event[] events = ((ClassGroup) element).getItems().toArray(Event.NO_EVENTS);
        for (int i = 0; i < events.length; i++) {
          // The array from getItems is overwritten in place with the copies, and that array is
          // returned as the rows.
          events[i] = events[i].copy();
        }
        return events;
      }
      // Every non-group element is treated as an Event, and its children are the events linked to
      // it.
      return classLister.getLinkedEvents((Event) element);
    }
  }

  /**
   * Row filter that keeps tests by status and keeps a class row while any of its tests is kept.
   */
  private static final class StatusFilter implements ElementFilter {
    private final boolean includePassed;
    private final boolean includeFailed;
    private final boolean includeSkipped;

    public StatusFilter(boolean includePassed, boolean includeFailed, boolean includeSkipped) {
      this.includePassed = includePassed;
      this.includeFailed = includeFailed;
      this.includeSkipped = includeSkipped;
    }

    private boolean matchesStatus(@NotNull HasStatus e) {
      TestStatus status = e.getStatus();
      // A status other than PASSED, FAILED or SKIPPED never matches, whatever the flags say.
      return (status == TestStatus.PASSED && includePassed) ||
             (status == TestStatus.FAILED && includeFailed) ||
             (status == TestStatus.SKIPPED && includeSkipped);
    }

    public boolean matches(@NotNull Node2 event) {
      if (event instanceof HasStatus) {
        return matchesStatus((HasStatus) event);
      }
      if (event instanceof ClassGroup) {
        // Short-circuits on the first matching test. For example, a class holding only failed and
        // skipped tests is hidden when only Passed is selected.
        for (JUnitTest t : ((ClassGroup) event).getItems()) {
          if (matches(t)) return true;
        }
        return false;
      }
      // Rows with no status that are not class groups, such as other linked events, always pass.
      return true;
    }

    @Override
    public boolean accept(@NotNull Object row) {
      return matches((Node2) row);
    }
  }
}
