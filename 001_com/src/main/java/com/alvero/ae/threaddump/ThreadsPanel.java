/*
 * Hosts the thread view of a heap snapshot: a profiler panel with a toolbar toggle, Show and
 * Filter sections, and a tree table of threads with name, state and retained size columns. Each
 * new profiling session from the subscribed observable is stored and triggers refresh. The
 * checkboxes, the regex field and the tree's apply-filters event also trigger refresh. refresh
 * installs a fresh async row source whose computeThreads builds a filter from the options, maps
 * thread ids to heap object indexes, and feeds every pending thread state through a
 * ThreadStackBuilder. The subscription is disposed when the panel is removed from its parent.
 */
package com.alvero.ae.threaddump;

import app.hash.LongIntMap;

import com.alvero.actions.RetainedObjectsAction;
import com.alvero.actions.SelectedObjectsAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.SystemThreads;
import com.alvero.snapshot.ThreadOomState;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ObjectId;
import com.alvero.codec.value.ThreadReader;
import com.alvero.marker.BitIterator;
import com.alvero.support.Utils;
import com.alvero.ui.ActionResources;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ProfilerPanel;
import com.alvero.ui.RegexFilterField;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ViewDescriptor;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.RowHeader;
import com.alvero.grid.RowListView;
import com.alvero.grid.SortComparator;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.theme.button.style.ButtonMetrics;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.widget.CollapsibleList;
import com.alvero.ae.widget.DividerPanel;
import com.alvero.ae.widget.HideablePanel;
import com.alvero.ae.widget.TextPanel;
import com.alvero.ae.widget.ToggleButton;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class ThreadsPanel extends JPanel {

  @NotNull private final ProfilerPanel profilerPanel = new ProfilerPanel();
  @NotNull private final JCheckBox internalThreadsBox = SwingUtils.createCheckBox("Internal threads{n}");
  @NotNull private final JCheckBox idleThreadsBox = SwingUtils.createCheckBox("Idle threads{a}");
  @NotNull private final BooleanPreference internalThreadsOption;
  @NotNull private final BooleanPreference idleThreadsOption;
  @NotNull private final RegexFilterField threadFilter;
  /**
   * Holds the tree table that the columns and actions are added to, and reports whether internal
   * frames are shown.
   */
  @NotNull private final ThreadTreeModel threadTree;
  @NotNull private final Disposable snapshotSubscription;
  @NotNull private final Heap heap;
  @NotNull private final ServiceComponent config;

  /**
   * Null until the first session arrives; until then computeThreads returns an empty list.
   */
  @Nullable private ProfilingSession snapshot;

  @NotNull
  public static ThreadsPanel create(@NotNull ServiceComponent pc, @NotNull Database dm) {
    // The panel uses the database's memory part as its heap and the session stream supplied by
    // ObservableUtils.
    return ObservableUtils.createFromSource(dm, sessions -> new ThreadsPanel(pc, dm.requireMemPart(), sessions));
  }

  private ThreadsPanel(@NotNull ServiceComponent config, @NotNull Heap heap, @NotNull Observable<ProfilingSession> sessions) {
    super(new BorderLayout());
    this.config = config;
    this.heap = heap;
    this.snapshotSubscription = sessions.subscribe(this::onSnapshot);
    PreferenceStore pm = this.config.getRegistry();
    this.threadFilter = new RegexFilterField(null, new LocalizedString(pm, "threads.filter.thread"), true, false);
    this.threadTree = new ThreadTreeModel(this.config);
    // Any apply-filters event from the tree model rebuilds the rows.
    this.threadTree.listenTo("threads.apply-filters", ignored -> refresh());
    // Both options default to true, so all threads are shown until a box is cleared.
    this.internalThreadsOption = new BooleanPreference(pm, "threads.internal-threads", true);
    this.idleThreadsOption = new BooleanPreference(pm, "threads.idle-threads", true);
    init();
  }

  @Override
  public void removeNotify() {
    // Stops session updates once the panel leaves its container, so onSnapshot no longer refreshes
    // a detached panel.
    ObservableUtils.disposeQuietly(this.snapshotSubscription);
    super.removeNotify();
  }

  private void onSnapshot(@NotNull ProfilingSession session) {
    this.snapshot = session;
    refresh();
  }

  private void init() {
    add(this.profilerPanel, BorderLayout.CENTER);
    // Context actions under the threads menu key get the selected thread's heap object from
    // selectedThreadObject.
    ActionContexts.bind(this, MenuKeys.THREADS, this::selectedThreadObject);
    ActionContexts.bind(this, new ViewDescriptor(ActionResources.RESOURCES.get("hprof"), "Threads"));
    this.profilerPanel.getHeader().setTitle("Thread profiling");
    ToggleButton thread = ToggleButton.create().withText("Stack traces of all threads").applyStyle(this.config.getStyles().toggleStyle);
    this.profilerPanel.addToolbar(thread, () -> this.threadTree);
    CollapsibleList views = this.profilerPanel.getList();
    views.addSection(new DividerPanel());
    ButtonMetrics style = ThemeColors.baseIconSet;
    // Indents the Show and Filter bars by the icon set's horizontal insets plus 32 pixels on the
    // left.
    Border base = BorderFactory.createEmptyBorder(0, style.insets.left + 16 + 16, 0, style.insets.right);
    TextPanel threadLabel = new TextPanel();
    threadLabel.setText("Show");
    views.addSection(threadLabel);
    HideablePanel threadPanel = createThreadTypeBar();
    threadPanel.setBorder(base);
    views.addSection(threadPanel);
    TextPanel filterLabel = new TextPanel();
    filterLabel.setText("Filter");
    views.addSection(filterLabel);
    HideablePanel filterPanel = createFilterBar();
    filterPanel.setBorder(base);
    views.addSection(filterPanel);
    RowListView<StackFrame> namesColumn = ThreadViews.threadTable(this.config);
    // The state column sorts with ThreadNodeComparator. The retained size column below sorts with
    // RetainedSizeComparator, and its sort order is set to descending.
    RowListView<StackFrame> stateColumn = RowListView.<StackFrame>create().setSelectionModel(RowHeader.create("State").withTooltip("Thread state")).setCellFactory(ThreadNodeRenderer::new)
        .setSelected(SortComparator.of(new ThreadNodeComparator()));
    RowListView<StackFrame> retainedColumn = RowListView.<StackFrame>create()
        .setSelectionModel(RowHeader.create("Retained Size").withTooltip("Retained memory size of the thread (in bytes)")).setCellFactory(() -> new RetainedSizeRenderer(this.heap))
        .setSelected(SortComparator.<StackFrame>of(new RetainedSizeComparator(this.heap)).setOrder(SortOrder.DESC));
    this.threadTree.table.addColumn(namesColumn).addColumn(stateColumn).addColumn(retainedColumn);
    this.threadTree.addAction(new ActionGroup.SeparatorAction("Open"));
    this.threadTree.addAction(new SelectedObjectsAction());
    this.threadTree.addAction(new RetainedObjectsAction(this.config));
    this.threadTree.addAction(ActionGroup.DEFAULT_SEPARATOR);
    // build is called only after all columns and actions are added; then the layout is built and
    // the first rows are requested.
    this.threadTree.build();
    this.profilerPanel.buildLayout();
    refresh();
  }

  @Nullable
  private ObjectId selectedThreadObject() {
    // Returns null when no thread row is selected, so the context actions get no object.
    ThreadItem thread = ThreadViews.getSelectedNode(this.threadTree.table);
    if (thread != null) {
      return new ObjectId(thread.getObjectIndex());
    }
    return null;
  }

  @NotNull
  private HideablePanel createThreadTypeBar() {
    HideablePanel panel = new HideablePanel();
    GridBuilder builder = new GridBuilder(1);
    this.internalThreadsBox.setSelected(this.internalThreadsOption.getValue());
    // Each checkbox change updates its preference and rebuilds the rows.
    CheckBoxBinder.bind(this.internalThreadsBox, this.internalThreadsOption, ignored -> refresh());
    builder.addComponent(this.internalThreadsBox).setHorizontalGap(DpiScale.of(0.25));
    this.idleThreadsBox.setSelected(this.idleThreadsOption.getValue());
    CheckBoxBinder.bind(this.idleThreadsBox, this.idleThreadsOption, ignored -> refresh());
    builder.addComponent(this.idleThreadsBox).setHorizontalGap(DpiScale.of(1.25));
    builder.fillPanel(panel);
    return panel;
  }

  @NotNull
  private HideablePanel createFilterBar() {
    HideablePanel panel = new HideablePanel();
    GridBuilder builder = new GridBuilder(2);
    builder.addLabel(SwingUtils.createLabelFor("by thread{r}", this.threadFilter.getPattern())).setVerticalGap(DpiScale.SPACE.pixels).setHorizontalGap(DpiScale.of(0.25));
    builder.addComponent(this.threadFilter).setHorizontalGap(DpiScale.of(0.25));
    // Each new match from the regex field rebuilds the rows.
    this.threadFilter.getMatchObservable().subscribe(ignored -> refresh());
    builder.fillPanel(panel);
    return panel;
  }

  private void refresh() {
    // A new AsyncTreeTable source is installed each time. Rows come from computeThreads, children
    // come from StackFrame::getChildren, and ThreadNodeMapper supplies the row keys.
    this.threadTree.table.setRows(
        AsyncTreeTable.<StackFrame>create().setChildrenFunction(StackFrame::getChildren)
            .setMapper(ThreadNodeMapper.MAPPER).setSource(this::computeThreads));
  }

  @NotNull
  private List<StackFrame> computeThreads() {
    ProfilingSession session = this.snapshot;
    if (session == null) {
      return List.of();
    } else {
      // The predicate starts as always true, and each disabled option or pattern narrows it with
      // and.
      Predicate<ThreadItem> filter = Utils.alwaysTrue();
      if (!this.internalThreadsOption.getValue()) {
        // When internal threads are off, threads whose names SystemThreads recognizes are dropped.
        filter = filter.and(node -> !SystemThreads.isSystemThread(node.getName()));
      }
      if (!this.idleThreadsOption.getValue()) {
        filter = filter.and(node -> node.getState() == 5);
      }
      // A null matcher means there is no pattern, so no name filter is added. The same matcher is
      // also passed to every ThreadItem.
      Matcher matcher = this.threadFilter.getCompiledPattern();
      if (matcher != null) {
        filter = filter.and(new Predicate<ThreadItem>() {
          @Override
          public synchronized boolean test(ThreadItem node) {
            return matcher.reset(node.getName()).find();
          }
        }).and(node -> matcher.reset(node.getName()).find());
      }
      // The thread id map is built before the states are visited, so each apply call can look up a
      // heap object index.
      LongIntMap threadToIndex = buildThreadIdMap();
      // Whether internal frames are included follows the tree model's visibility setting, which is
      // read on each refresh.
      ThreadStackBuilder builder = ThreadStackBuilder.of(session).setIncludeInternal(this.threadTree.isInternalVisible()).setFilter(filter);
      session.pendingTasks.visitAll(state -> apply(session, threadToIndex, builder, matcher, state));
      // Only thread rows that fail the composed filter are left out, and their stacks were still
      // built.
      ArrayList<StackFrame> list = builder.getFilteredNodes();
      if (list != null) {
        return list;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  private LongIntMap buildThreadIdMap() {
    // Scans every heap object and records each one read by ThreadReader under its thread id.
    LongIntMap threads = new LongIntMap();
    BitIterator bi = this.heap.allObjects().bitIterator();
    while (bi.advance()) {
      int obj = bi.current();
      if (this.heap.objectAt(obj).getReader() instanceof ThreadReader reader) {
        long id = reader.getTid(this.heap, obj);
        // Zero ids are not stored.
        if (id != 0) {
          threads.put(id, obj);
        }
      }
    }
    if (threads != null) {
      return threads;
    }
    throw new IllegalStateException("Method must not return null");
  }

  // Adds the node and stack trace of one thread state; always continues the visit.
  private static boolean apply(
      @NotNull ProfilingSession session, @NotNull LongIntMap threadIdToIndex, @NotNull ThreadStackBuilder builder, @Nullable Matcher matcher,
      @NotNull ThreadOomState state) {
    // requireRecord resolves the state's thread reference into its ThreadInfo record.
    ThreadInfo thread = session.getThreadTable().requireRecord(state.thread);
    ThreadItem node =
        builder.addThread(thread).setMatcher(matcher).setOutOfMemory(state.isOutOfMemory(session)).setState(state.getState()).setTime(state.getTime());
    // The state's depth is used as the start frame index. Passing null monitors means these frames
    // get no lock annotations.
    List<StackFrame> stack = builder.buildStackTrace(thread, state.getDepth(), null);
    node.setStack(stack);
    int index = threadIdToIndex.get(state.getTime());
    // A zero result is not applied, so the node keeps its existing object index.
    if (index != 0) {
      node.setIndex(index);
    }
    return true;
  }
}
