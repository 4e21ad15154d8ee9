/*
 * A Swing panel that shows a call tree whose cost columns count events from the event tables
 * supplied by tableSource. For each table, TableNode walks every event allowed by eventFilter up
 * its stack's parent chain and counts hits per frame. buildNodes keeps only tables with a nonzero
 * count at frame 0 and passes them as metrics to the method-list call tree view. The view is
 * rebuilt whenever tableSource notifies or sampleSource emits a session that passes
 * DistinctPairFilter; the subscription is disposed in removeNotify. Popup actions take the
 * selected frame, find events whose stacks pass through it, and open them in the table, the
 * timeline or a new tab.
 */
package com.alvero.ae.calltree;

import app.hash.FrameStack;
import app.hash.IntCollection;

import com.alvero.actions.MenuFactory;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.tabs.TabHost;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.Anchor;
import com.alvero.ui.CostCategory;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.ViewNavigator;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.installer.InstallerAction;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventIndexFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.IndexIterator;
import com.alvero.snapshot.PredicateFilter;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RawValueMetric;
import com.alvero.snapshot.RecordRef;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.Metric;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class CallTreePanel extends JPanel {
  @NotNull
  private final ServiceComponent project;
  @NotNull
  private final Database dataSource;
  @NotNull
  private final com.alvero.ae.methodlist.CallTreePanel callTreeView;
  @NotNull
  private final TableSource tableSource;
  @NotNull
  private final RangeEventsView timelineView;
  /**
   * May be null; TableNode and selectedEvents both pass it to getRows, so they count the same
   * rows, while findEvent walks table.getIterator() instead.
   */
  @Nullable2
  private final EventIndexFilter eventFilter;
  /**
   * Cleared and refilled by each buildNodes call, so it holds only the TableNodes of the latest
   * build; OpenEventAction.prepare reads it to decide which tables to offer.
   */
  private final ArrayList<TableNode> nodes;
  /**
   * Disposed in removeNotify, so a panel taken out of its hierarchy stops rebuilding on new
   * sessions.
   */
  @NotNull
  private final Disposable subscription;

  public CallTreePanel(@NotNull ServiceComponent project,
                       @NotNull RangeEventsView timelineView,
                       @NotNull Database dataSource,
                       @Nullable2 EventIndexFilter eventFilter,
                       @NotNull TableSource tableSource,
                       @NotNull Observable<ProfilingSession> sampleSource) {
    super(new GridBagLayout());
    // Parameter 4, the event filter, may be null, so only the other five are checked; the number
    // in each message is the parameter's position.
    if (project == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (timelineView == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (dataSource == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (tableSource == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    if (sampleSource == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    ActionDispatcher.register(this);
    this.project = project;
    this.dataSource = dataSource;
    this.eventFilter = eventFilter;
    this.timelineView = timelineView;
    this.nodes = new ArrayList<>();
    this.tableSource = tableSource;
    // Any change in the supplied tables rebuilds the metrics through refresh.
    this.tableSource.addListener(this::refresh);
    add(new JLabel(), new GridConstraints(4, 0, 1, 1, 1D, 0D, Anchor.WEST, Fill.NONE));
    // Popup menu for the call tree; entries appear in the order they are added, grouped under the
    // named separators.
    ActionGroup actions = new ActionGroup();
    actions.addNamedSeparator("View in");
    actions.add(new OpenEventAction("View in Table") {
      @Override
      protected void handleEvent(@NotNull RecordRef reference) {
        if (reference == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ViewNavigator.showTableView(CallTreePanel.this);
        CallTreePanel.this.timelineView.showEvent(reference, true);
      }
    });
    actions.add(new OpenEventAction("View in Timeline") {
      @Override
      protected void handleEvent(@NotNull RecordRef reference) {
        if (reference == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ViewNavigator.showTimelineView();
        CallTreePanel.this.timelineView.showInTimeline(reference);
      }
    });
    actions.add(new CurrentEventLocator());
    actions.addSeparator();
    actions.add(new ViewEventsAction());
    actions.addSeparator();
    actions.addSeparator();
    actions.addNamedSeparator("File");
    actions.add(MenuFactory.buildFileItems(project));
    actions.addNamedSeparator("Tools");
    actions.add(new InstallerAction(project));
    // buildNodes runs here as well as in refresh, so nodes is filled before any popup can read it.
    this.callTreeView = com.alvero.ae.methodlist.CallTreePanel.create(project,
                                               dataSource,
                                               true,
                                               buildNodes(),
                                               null,
                                               "probes.calltree",
                                               new Palette("Call tree (probes)"),
                                               actions,
                                               null,
                                               "No events to show",
                                               false,
                                               CostCategory.OTHER);
    add(this.callTreeView, new GridConstraints(0, 1, 5, 1, 1D, 1D, Anchor.CENTER, Fill.BOTH));
    // The emitted session is ignored; refresh rebuilds every TableNode, and each one reads
    // dataSource.getState() itself.
    this.subscription =
        sampleSource.filter(new DistinctPairFilter()).observeOn(EventQueueScheduler.getInstance()).subscribe(
            session -> refresh());
  }

  @Override
  public void removeNotify() {
    // Disposed before super.removeNotify so no further refresh is scheduled once the panel leaves
    // the component tree.
    ObservableUtils.disposeQuietly(this.subscription);
    super.removeNotify();
  }

  private void refresh() {
    // Each call builds new TableNodes and replaces the view's whole metric set.
    this.callTreeView.setMetrics(buildNodes());
  }

  /**
   * A popup submenu whose children are rebuilt each time it is prepared; subclasses decide what to
   * do with the event found for a chosen table.
   */
  private abstract class OpenEventAction extends ActionGroup {
    public OpenEventAction(String name) {
      setName(name);
      setDisplayMode(PopupStyle.POPUP);
    }

    @Override
    public final void prepare(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Without clearing, entries from earlier openings of the menu would pile up.
      clear();
      CallFrame selectedFrame = context.get(MenuKeys.CALL_FRAME);
      if (selectedFrame == null) {
        setEnabled(false);
        return;
      }
      setEnabled(true);
      for (TableNode node : nodes) {
        // Only tables that counted events through the selected frame get an entry. For example, if
        // table A counted 3 events through frame 12 and table B counted 0, selecting frame 12
        // lists only A.
        if (node.getSampleValue(selectedFrame.getIndex()) != 0L) {
          EventTable table = node.table;
          add(new AppAction() {
            {
              setName(table.getFullName());
            }

            @Override
            public void perform(@NotNull ActionContext context) {
              if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
              }
              // findEvent reads the tree selection again when the item is clicked, rather than
              // using the frame captured in prepare; a null result does nothing.
              RecordRef reference = findEvent(table);
              if (reference != null) {
                handleEvent(reference);
              }
            }
          });
        }
      }
    }

    protected abstract void handleEvent(@NotNull RecordRef reference);
  }

  /**
   * A metric for one event table whose per-frame counts are computed once, in the constructor,
   * against the snapshot current at that moment.
   */
  final class TableNode extends RawValueMetric {
    @NotNull
    private final ProfilingSession snapshot;
    @NotNull
    private final EventTable table;
    private final FrameStack counts;

    public TableNode(@NotNull EventTable table) {
      if (table == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.table = table;
      // Captured once; every value getter below answers from this snapshot's counts, whatever
      // session or thread it is given.
      this.snapshot = dataSource.getState();
      FrameTable stackTable = snapshot.getStackTable();
      FrameStack aggregatedFrameStack = new FrameStack();
      IndexIterator eventIterator = table.getRows(eventFilter);
      while (eventIterator.hasNext()) {
        int index = eventIterator.nextIndex();
        int stackIndex = table.getFrameValue(index);
        // Each event adds 1 to its own frame and to every ancestor until parentFrame gives a
        // negative index. If parentFrame(7) is 3, parentFrame(3) is 0 and parentFrame(0) is
        // negative, an event at frame 7 adds 1 to frames 7, 3 and 0. An event whose frame value is
        // negative adds nothing.
        for (; stackIndex >= 0; stackIndex = stackTable.parentFrame(stackIndex)) {
          aggregatedFrameStack.addCount(stackIndex, 1);
        }
      }
      this.counts = aggregatedFrameStack;
    }

    @Override
    public long getSampleValue(int stackIndex) {
      return getValueFor(this.snapshot, stackIndex);
    }

    @Override
    public long getValueFor(@NotNull ProfilingSession profilingSession, int stackIndex) {
      if (profilingSession == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // The session is only checked for null; the answer always comes from the counts built in the
      // constructor.
      return this.counts.get(stackIndex);
    }

    @Override
    public long getThreadValue(@NotNull ThreadInfo threadInfo, int stackIndex) {
      if (threadInfo == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // The thread is ignored, so every thread sees the same per-frame count.
      return getValueFor(this.snapshot, stackIndex);
    }

    @Override
    public long getValueForThread(@NotNull ProfilingSession profilingSession,
                                  @NotNull ThreadInfo threadInfo,
                                  int stackIndex) {
      if (profilingSession == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (threadInfo == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      return getValueFor(this.snapshot, stackIndex);
    }

    @Override
    @NotNull
    public String getName() {
      String name = this.table.getShortFullName();
      if (name == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return name;
    }

    @Override
    @NotNull
    public String getDescription() {
      String description = this.table.getFullName();
      if (description == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return description;
    }

    @Override
    public boolean isAvailable() {
      return false;
    }
  }

  /**
   * Rebuilds nodes and returns the metrics for the view, dropping tables whose count at frame 0 is
   * zero. If no table remains, a single placeholder named "Nothing", which returns 0 everywhere,
   * is returned instead, so the array is never empty.
   */
  private Metric[] buildNodes() {
    this.nodes.clear();
    ArrayList tableArray = new ArrayList();
    for (EventTable table : this.tableSource.getTables()) {
      TableNode node = new TableNode(table);
      if (node.getSampleValue(0) != 0L) {
        tableArray.add(node);
        this.nodes.add(node);
      }
    }
    if (tableArray.isEmpty()) {
      tableArray.add(new RawValueMetric() {
        @Override
        public long getSampleValue(int index) {
          return 0L;
        }

        @Override
        public long getValueFor(@NotNull ProfilingSession profilingSession, int stackIndex) {
          if (profilingSession == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          return 0L;
        }

        @Override
        public long getThreadValue(@NotNull ThreadInfo threadInfo, int stackIndex) {
          if (threadInfo == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          return 0L;
        }

        @Override
        public long getValueForThread(@NotNull ProfilingSession profilingSession,
                                      @NotNull ThreadInfo threadInfo,
                                      int stackIndex) {
          if (profilingSession == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          if (threadInfo == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
          }
          return 0L;
        }

        @Override
        @NotNull
        public String getName() {
          return "Nothing";
        }

        @Override
        @NotNull
        public String getDescription() {
          return "";
        }

        @Override
        public boolean isAvailable() {
          return false;
        }
      });
    }
    // Metric.NONE only supplies the array's element type to toArray.
    return (Metric[]) tableArray.toArray(Metric.NONE);
  }

  /**
   * Selects the stack frame of the event at index in the given table, first offering to include
   * the table if tableSource does not contain it.
   */
  void openEvent(@NotNull EventTable table, int index) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int stackIndex = table.getFrameValue(index);
    // Frame index 0 is rejected along with negative ones, although the ancestor walks elsewhere
    // accept 0.
    if (stackIndex <= 0) {
      throw new SnapshotException(
          "The event has no associated stack trace, thus cannot be opened in Call Tree");
    }
    if (!this.tableSource.contains(table)) {
      // The dialog's result is the chosen option's position, so 0 means "Include Table"; any other
      // result returns without selecting anything.
      int action = Dialogs.showQuestionDialog("Table \"" + table.getFullName() + "\" is not currently included to the timeline",
                      "Example Studio 2026.3.171",
                      new String[]{"Include Table", "Cancel"},
                      0);
      if (action != 0) {
        return;
      }
      // After the table is included, control falls through to select the frame as if it had been
      // present.
      this.timelineView.tables.includeTable(table, true);
    }
    this.callTreeView.selectFrame(stackIndex);
  }

  /**
   * Collects, across all supplied tables, the events allowed by eventFilter whose stack is the
   * selected frame or passes through it. The break after a match adds each row at most once, and
   * the index added is converted through getEvents().indexOf. With no selection, the result is
   * empty.
   */
  private IntCollection selectedEvents() {
    IntCollection selectedEvents = new IntCollection();
    CallFrame selectedFrame = new ActionContext(this.callTreeView.getSelection()).get(MenuKeys.CALL_FRAME);
    if (selectedFrame == null) {
      return selectedEvents;
    }
    ProfilingSession profilingSession = this.dataSource.getState();
    FrameTable stackTable = profilingSession.getStackTable();
    for (EventTable table : this.tableSource.getTables()) {
      IndexIterator events = table.getRows(this.eventFilter);
      while (events.hasNext()) {
        int index = events.nextIndex();
        int stackIndex = table.getFrameValue(index);
        while (stackIndex >= 0) {
          if (stackIndex == selectedFrame.getIndex()) {
            selectedEvents.add(profilingSession.getEvents().indexOf(index));
            break;
          }
          stackIndex = stackTable.parentFrame(stackIndex);
        }
      }
    }
    return selectedEvents;
  }

  /**
   * Returns the first row of table whose stack passes through the selected frame, or null when
   * nothing is selected, the table is not in tableSource, or no row matches.
   */
  private @Nullable2 RecordRef findEvent(@NotNull EventTable table) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    CallFrame selectedFrame = new ActionContext(this.callTreeView.getSelection()).get(MenuKeys.CALL_FRAME);
    if (selectedFrame == null) {
      return null;
    }
    if (!this.tableSource.contains(table)) {
      return null;
    }
    FrameTable stackTable = this.dataSource.getState().getStackTable();
    IndexIterator events = table.getIterator();
    while (events.hasNext()) {
      int index = events.nextIndex();
      int stackIndex = table.getFrameValue(index);
      // Same ancestor walk as in TableNode, but it stops at the first frame equal to the
      // selection.
      for (; stackIndex >= 0; stackIndex = stackTable.parentFrame(stackIndex)) {
        if (stackIndex == selectedFrame.getIndex()) {
          return new RecordRef(table, index);
        }
      }
    }
    return null;
  }

  /**
   * Supplies currentEvent to SelectionAction as the event for the current selection; the context
   * is only checked for null.
   */
  private final class CurrentEventLocator extends SelectionAction {
    private CurrentEventLocator() {
    }

    @Override
    protected @Nullable2 RecordRef locate(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      return currentEvent();
    }
  }

  private @Nullable2 RecordRef currentEvent() {
    // Takes the first collected event, if any; requirePositive is applied before the index is
    // wrapped in a RecordRef on the current snapshot.
    Integer first = selectedEvents().firstOrNull();
    return (first == null) ? null : new RecordRef(this.dataSource.getState(),
                                                  Preconditions2.requirePositive(first));
  }

  /**
   * Opens a new tab listing only the events whose stacks pass through the selected frame, within
   * the timeline view's current range.
   */
  private final class ViewEventsAction extends AppAction {
    public ViewEventsAction() {
      setName("View Events in New Tab");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Without SNAPSHOT_ONLY in the context the action fails with a message rather than doing
      // nothing.
      TabHost hostTab = context.get(MenuKeys.SNAPSHOT_ONLY);
      if (hostTab == null) {
        throw new SnapshotException("This action is available in captured snapshots only");
      }
      // The tabs are activated before the selection is checked, so this still happens when the
      // action then throws because no events are selected.
      CallTreePanel.this.timelineView.tabs.activate();
      IntCollection selectedEvents = CallTreePanel.this.selectedEvents();
      if (selectedEvents.isEmpty()) {
        throw new SnapshotException("No events are selected");
      }
      // Restricts the new view to exactly the event indices collected above.
      PredicateFilter filter = new PredicateFilter(CallTreePanel.this.dataSource,
                                                   selectedEvents);
      IconSet icons = CallTreePanel.this.project.getIconSet();
      // createFromSource provides the observable that createView passes on as the new view's
      // session source.
      RangeEventsView view = ObservableUtils.createFromSource(CallTreePanel.this.dataSource,
                                                              sampleSource -> createView(
                                                                  filter,
                                                                  sampleSource));
      hostTab.getTabs().addTab("Events in Range", icons.eventsIcon, view);
    }

    @NotNull
    private RangeEventsView createView(@NotNull EventIndexFilter filter,
                                       @NotNull Observable<ProfilingSession> sampleSource) {
      if (filter == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (sampleSource == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      // The new view gets FilterMode.ALL and the timeline view's range at the moment of creation.
      return new RangeEventsView(CallTreePanel.this.project,
                                 CallTreePanel.this.dataSource,
                                 filter,
                                 CallTreePanel.this.timelineView.currentRange(),
                                 FilterMode.ALL,
                                 sampleSource);
    }
  }
}
