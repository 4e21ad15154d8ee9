/*
 * Shows one build's events as a sortable tree table whose layout depends on a ViewMode. The
 * constructor creates the inner EventTableModel, which reads viewMode, session, totalDuration and
 * listModeFilter to pick a node source and define the Start, Duration and Name columns. It then
 * wraps the model in a table, installs auto-expansion and adds the table in a scroll pane. The
 * Name column's renderer looks up each row's parent in that table to decide which badges, footer
 * or status to draw, so rendering depends on eventTable and listModeFilter being set.
 */
package com.alvero.youmonitor.eventlogui;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.TextStyle;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TreeAutoExpander;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventColumn;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.panels.SampleAggregate;
import com.alvero.youmonitor.panels.ElementSource;
import com.alvero.youmonitor.panels.TypedChildProvider;
import com.alvero.youmonitor.panels.EventNodeProvider;
import com.alvero.youmonitor.panels.ModeAwareColumns;
import com.alvero.youmonitor.panels.Node2;
import com.alvero.youmonitor.panels.TrendChainCollector;
import com.alvero.youmonitor.panels.TimeMode;
import com.alvero.youmonitor.panels.FilteredChildProvider;

import java.awt.GridBagLayout;
import java.util.Comparator;
import java.util.HashSet;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class EventLogPanel extends JPanel implements TreeDataSource<Node2> {
  @NotNull
  private final AppComponent eventTree;
  @NotNull
  private final BuildInfo session;
  @NotNull
  private final ViewMode viewMode;

  @NotNull
  private final ActionGroup<Node2> eventTable;
  /**
   * Time-relative for PLAIN_LIST and GROUP_BY_PHASE but not for TIMELINE. It supplies the Start
   * and Duration comparators and cells, and the renderer uses the same test to choose between a
   * footer and an event status.
   */
  @NotNull
  private final ModeAwareColumns<Node2> listModeFilter = new ModeAwareColumns<>() {
    @Override
    public boolean isTimeRelative() {
      return viewMode == ViewMode.PLAIN_LIST || viewMode == EventLogPanel.ViewMode.GROUP_BY_PHASE;
    }
  };

  private final long totalDuration;

  public EventLogPanel(@NotNull AppComponent eventTree, @NotNull BuildInfo session, @NotNull ViewMode viewMode) {
    super(new GridBagLayout());

    this.eventTree = eventTree;
    this.session = session;
    this.viewMode = viewMode;

    // The Maven events' total duration is the reference passed to the duration aggregator.
    totalDuration = session.getEventTree().getMavenMetric().getDuration();

    // Created only after viewMode, session and totalDuration are assigned, because the model's
    // constructor reads all three.
    EventTableModel eventTableModel = new EventTableModel();

    eventTable = new TreeTableBuilder<Node2>()
            .from(eventTableModel)
            .setName("Nothing to show")
            .setStyleName("Event log")
            .build();

    TreeAutoExpander<Node2> fileFilteringTree = new TreeAutoExpander<>(eventTable);
    // Phase group nodes are excluded by this filter, so they stay collapsed.
    fileFilteringTree.setFilter((Predicate<Node2>) node -> !(node instanceof MavenPhase));
    fileFilteringTree.install();

    eventTable.setSortColumnIndex(eventTableModel.defaultSortColumn);

    add(new TableScrollPane(eventTable), new GridConstraints(
            0, 3, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return this;
  }

  @NotNull
  @Override
  public ActionGroup<Node2> getTreeModel() {
    return eventTable;
  }

  private String formatEventCount(int count) {
    return "(" + TimeLabels.pluralize(count, "event") + ")";
  }

  /**
   * toString returns the label, so any component that shows the constant as text shows the label
   * instead of the constant name.
   */
  public enum ViewMode {
    TIMELINE("Timeline"),
    GROUP_BY_PHASE("Lifecycle phases (with back traces)"),
    PLAIN_LIST("List of all events (with back traces)");
    @NotNull
    private final String label;
    ViewMode(@NotNull String label) {this.label = label;}
    @Override
    public String toString() {return label;}
  }

  /**
   * Non-static so it can read the panel's fields; the delegate chosen from viewMode answers every
   * root and child request.
   */
  private final class EventTableModel extends ElementTreeModel2 {
    final int defaultSortColumn;

    @NotNull
    final ElementSource<Node2> delegate;

    private EventTableModel() {
      super(Node2.EMPTY_NODES);

      // TIMELINE and PLAIN_LIST both wrap a Maven-filtered provider in TypedChildProvider,
      // differing only in FilteredChildProvider versus EventNodeProvider; GROUP_BY_PHASE groups
      // the events through MavenPhaseProvider. The default branch runs only if a constant is added
      // without a case.
      switch (viewMode) {
        case TIMELINE:
          delegate = new TypedChildProvider(
                  new FilteredChildProvider(session, MavenItem.MAVEN_FILTER));
          break;
        case GROUP_BY_PHASE:
          delegate = new MavenPhaseProvider(session);
          break;
        case PLAIN_LIST:
          delegate = new TypedChildProvider(
                  new EventNodeProvider(session, MavenItem.MAVEN_FILTER));
          break;
        default:
          throw new UnexpectedValueException(viewMode);
      }

      ColumnSet<Node2> columnSet = getElementStore();

      // Start sorts ascending and Duration descending when either is the sort column.
      final TreeColumn<Node2> timelineColumn = columnSet.add(new TreeColumn<Node2>(
              "Start",
              listModeFilter.startComparator(this),
              listModeFilter.createTimeline(session, this),
              "Event start time (time passed since the beginning of the very first event)").withSortOrder(SortOrder.ASC));

      final TreeColumn<Node2> durationColumn = columnSet.add(new TreeColumn<Node2>(
              "Duration",
              listModeFilter.endComparator(TimeMode.INCLUSIVE, this),
              listModeFilter.createAggregator(TimeMode.INCLUSIVE, this, totalDuration),
              "Event duration").withSortOrder(SortOrder.DESC));

      // Read before Name is added, so it equals the index Name is stored at, assuming a zero-based
      // column list; with Start and Duration as the only earlier columns that index is 2.
      defaultSortColumn = columnSet.size();
      columnSet.add(new TreeColumn<>("Name", new EventComparator(), new EventRowRenderer(eventTree.getProcessMonitor())));

      boolean timelineMode = viewMode == ViewMode.TIMELINE;
      // TIMELINE attaches the Start column, and the two other modes attach Duration.
      attach(timelineMode ? timelineColumn : durationColumn);
    }

    @NotNull
    protected Node2[] getItems() {
      return delegate.getItems();
    }

    @NotNull
    protected Node2[] itemsFor(@NotNull Node2 node) {
      return delegate.itemsFor(node);
    }

    /**
     * Collection is delegated to TrendChainCollector; collectItems casts its argument to Node2
     * before reaching here.
     */
    public void collectChildren(@NotNull HashSet<Object> set, @NotNull Node2 node) {
      TrendChainCollector.collectTrendChain(set, node);
    }

    @Override
    public void collectItems(@NotNull HashSet set, @NotNull Object object) {
      collectChildren(set, (Node2) object);
    }

    @Override
    @NotNull
    protected Object[] getChildItems(@NotNull Object object) {
      return itemsFor((Node2) object);
    }

    @Override
    @NotNull
    protected Object[] getRootItems() {
      return getItems();
    }
  }

  /**
   * A raw Comparator over Node2 rows: names compare case-insensitively, and any other object type
   * fails the cast.
   */
  private static final class EventComparator implements Comparator {
    @Override
    public int compare(@NotNull Object o1, @NotNull Object o2) {
      return compareEvents((Node2) o1, (Node2) o2);
    }

    public int compareEvents(@NotNull Node2 node, @NotNull Node2 node2) {
      return Utils.compareStringsIgnoreCase(node.getName(), node2.getName());
    }
  }

  private final class EventRowRenderer extends EventColumn<Node2> {
    final EventLogPanel outer;

    public EventRowRenderer(@NotNull ColumnSpec columnSpec) {
      super(columnSpec);
      outer = EventLogPanel.this;
    }

    @Override
    protected void configure(@NotNull ActionContext<? extends Node2> context) {
      final Node2 value = context.value;

      // A null parent marks a root row, which gets neither footer nor status and keeps rename
      // true.
      final Node2 treeNode = outer.eventTable.getDataModel().getParent(value);

      // A badge appears only when the parent phase reports a count above 1 for this row; for
      // example, a count of 3 shows the formatted count before the name, while a count of 1 shows
      // nothing.
      if (treeNode instanceof MavenPhase) {
        final int count = ((SampleAggregate) treeNode).getCountOf(value);
        if (count > 1) {
          this.addText(outer.formatEventCount(count), TextStyle.focusedTab);
          this.addGap(DpiScale.SMALL);
        }
      }

      // rename drops to false only for child rows in time-relative modes, where printFooter runs;
      // TIMELINE child rows print a status instead and keep rename true.
      boolean rename = true;
      if (treeNode != null) {
        if (outer.listModeFilter.isTimeRelative()) {
          printFooter();
          rename = false;
        } else {
          printEventStatus((Event) value);
        }
      }

      // Event rows are printed with their parent and rename flag; phase group rows show the phase
      // title, a small gap and their total sample count.
      if (value instanceof Event) {
        printEvent((Event) value, treeNode, rename);
      } else if (value instanceof MavenPhase) {
        final MavenPhase pluginGroup = (MavenPhase) value;
        addTitle(pluginGroup.phase);
        this.addGap(DpiScale.SMALL);
        final int eventCount = ((SampleAggregate) value).getSampleCount();
        this.addText(outer.formatEventCount(eventCount), TextStyle.focusedTab);
      } else {
        // Only Event and MavenPhase values are expected in this column.
        throw new UnexpectedValueException(value);
      }
    }
  }
}
