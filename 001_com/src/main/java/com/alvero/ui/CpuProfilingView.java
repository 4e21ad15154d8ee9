/*
 * A tab panel for CPU profiling results whose tabs depend on the snapshot. A live snapshot gets
 * four views built on its agent. A captured snapshot gets tabs that follow its recorded CPU
 * profiling mode: the full analysis set with Java EE probe views, a single method list for call
 * counting, or only a notice. A telemetry tab filtered to CPU counters is present in every case.
 * While the component is displayed, it listens to the agent, and refreshStatus keeps the header
 * line and check mark in step with the current profiling mode.
 */
package com.alvero.ui;

import com.alvero.ae.methodlist.CallContext;
import com.alvero.ae.methodlist.CallTreePanel;
import com.alvero.ae.methodlist.MethodListPanel;
import com.alvero.ae.methodlist.MethodListPanel2;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.BackTracesTab2;
import com.alvero.ae.tabs.CalleesTab;
import com.alvero.ae.tabs.MergedCalleesWithPathTab;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ae.columns.TelemetryPanel;
import com.alvero.ae.widget.CollapsibleList;
import com.alvero.ae.widget.DividerPanel;
import com.alvero.ae.widget.InfoPanel;
import com.alvero.ae.widget.TextPanel;
import com.alvero.ae.widget.ToggleButton;
import com.alvero.ae.results.CallTreeView;
import com.alvero.ae.results.FlameGraphView;
import com.alvero.ae.results.MethodListView;
import com.alvero.ae.flamegraph.FlameGraphPanel;
import com.alvero.ae.calltree2.CallsViewPanel;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.context.ActionContexts;
import com.alvero.hotspots.HotSpotsPanel;
import com.alvero.actions.MenuFactory;
import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.CpuProfilingModes;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProbeCategory;
import com.alvero.snapshot.ProfileSource;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.agent.session.AgentSession;
import com.alvero.agent.session.AgentStatus;
import com.alvero.agent.session.ConnectionState;
import com.alvero.agent.session.ConnectionStateListener;
import com.alvero.registry.PreferenceStore;
import com.alvero.rx.ObservableUtils;
import com.alvero.support.EventDispatch;
import com.alvero.support.SystemProperties;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CpuProfilingMode;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public final class CpuProfilingView extends TabPanel {
  @NotNull public static final String CPU_NAME = "CPU";
  @NotNull public static final String NO_METHODS_MESSAGE = "No methods to show";
  @NotNull public static final String NO_MATCH_MESSAGE = "No methods match the specified pattern";
  @NotNull public static final String JAVA_EE_NAME = "Java EE";

  /**
   * Read once from a system property and false by default. It affects only the two call-tree tabs'
   * columns; the callee list and method list always pass true.
   */
  public static final boolean OWN_TIME_COLUMN =
      SystemProperties.getBooleanProperty("yk.own.time.column", false);

  @NotNull private final ServiceComponent session;
  @NotNull private final Database snapshot;
  @Nullable private final AgentSession agent;
  /**
   * Held as fields so that removeNotify removes exactly the instances addNotify added.
   */
  @NotNull private final ControllerStateListener controllerListener = new ControllerStateListener();
  @NotNull private final AgentStatusListener agentStatusListener = new AgentStatusListener();

  public CpuProfilingView(
      @NotNull ServiceComponent session,
      @NotNull Database snapshot,
      @Nullable ProfilingSession profilingSession) {
    this.session = session;
    this.snapshot = snapshot;

    // Declared nullable, and every use outside the live branch checks it for null first.
    agent = snapshot.getLiveController();

    ActionContexts.addItem(
        this, new MessageItem(ActionResources.cpuProfiling, "CPU profiling"));
    bindValue(CostCategory.CPU);
    getTabPainter().setTitle("CPU profiling");

    // Added before any branching, so the telemetry tab exists for every snapshot type and mode.
    addTelemetryItem();

    // In the live branch, requireNonNull inside each supplier enforces that the snapshot has a
    // controller when that tab's content is built.
    boolean showCallTrees = snapshot.getType().isLive();
    IconSet icons = session.getIcons();
    if (showCallTrees) {
      addTab(
          ToggleButton.create().withTitle("Call tree \u2013 All threads").applyStyle(icons.callTreeAllThreads),
          () -> new CallTreeView(session, snapshot, Preconditions2.requireNonNull(agent), true));

      addTab(
          ToggleButton.create().withTitle("Call tree \u2013 By thread").applyStyle(icons.callTreeByThread),
          () -> new CallTreeView(session, snapshot, Preconditions2.requireNonNull(agent), false));

      addTab(
          ToggleButton.create().withTitle("Flame graph").applyStyle(icons.flameGraph),
          () -> {
            FlameGraphView tab = new FlameGraphView(session, snapshot, Preconditions2.requireNonNull(agent));
            return tab;
          });

      addTab(
          ToggleButton.create().withTitle("Method list").applyStyle(icons.methodList),
          () -> new MethodListView(session, snapshot, Preconditions2.requireNonNull(agent)));

      // A live snapshot shows only a notice in the Java EE section, with no probe views.
      showNotice("Java EE profiling results are\navailable in a captured snapshot.");
    } else {
      // A captured snapshot branches on its recorded mode. Modes other than call counting get the
      // analysis tabs; call counting gets one method list; off gets only a notice.
      CpuProfilingMode mode = snapshot.getState().getCpuProfilingMode();
      if (CpuProfilingModes.isNotCallCounting(mode)) {
        // A single ProfileSource backs every analysis, flame graph and Java EE tab in this branch.
        ProfileSource profileSource = new ProfileSource(snapshot, profilingSession);
        // The same three ViewTab instances are handed to every AnalysisTabs built below. The
        // call-tree tabs receive ViewTab.filterVisible(tabs), while hot spots and method list
        // receive the full list.
        List<ViewTab> tabs =
            Arrays.asList(
                new BackTracesTab2(session, profileSource, null, CostCategory.CPU),
                new CalleesTab(
                    session,
                    snapshot,
                    CostCategory.CPU,
                    CallContext.createColumns(profileSource, true, true),
                    null,
                    "cpu-callee-list",
                    NO_MATCH_MESSAGE,
                    MenuFactory.buildSnapshotMenu(session),
                    new MessageItem(
                        ActionResources.cpuCalleeListView,
                        "Callee list: find out which methods were called from certain methods")),
                new MergedCalleesWithPathTab(
                    session,
                    profileSource,
                    null,
                    CostCategory.CPU));
        PreferenceStore registry = session.getRegistry();

        // The all-threads and by-thread tabs differ only in the boolean third argument (true here,
        // false there), their ids, titles, tab constants and empty messages.
        addTab(
            ToggleButton.create().withTitle("Call tree \u2013 All threads").applyStyle(icons.callTreeAllThreads),
            () ->
                new AnalysisTabs(
                    CallTreePanel.create(
                        session,
                        snapshot,
                        true,
                        CallContext.createColumns(profileSource, true, OWN_TIME_COLUMN),
                        null,
                        "cpu-call-tree-1",
                        new Palette("Call tree \u2013 All threads"),
                        MenuFactory.buildSnapshotMenu(session),
                        CallTreePanel.ALL_THREADS_TAB,
                        NO_METHODS_MESSAGE,
                        false,
                        CostCategory.CPU),
                    ViewTab.filterVisible(tabs),
                        registry)
                    .getComponent());

        addTab(
            ToggleButton.create().withTitle("Call tree \u2013 By thread").applyStyle(icons.callTreeByThread),
            () ->
                new AnalysisTabs(
                    CallTreePanel.create(
                        session,
                        snapshot,
                        false,
                        CallContext.createColumns(profileSource, true, OWN_TIME_COLUMN),
                        null,
                        "cpu-call-tree-2",
                        new Palette("Call tree \u2013 By thread"),
                        MenuFactory.buildSnapshotMenu(session),
                        CallTreePanel.BY_THREAD_TAB,
                        snapshot.getHeader().isHprof()
                            ? "No per-thread profiling information is available in a HPROF snapshot"
                            : NO_METHODS_MESSAGE,
                        false,
                        CostCategory.CPU),
                    ViewTab.filterVisible(tabs),
                        registry)
                    .getComponent());

        addTab(
            ToggleButton.create().withTitle("Flame graph").applyStyle(icons.flameGraph),
            () -> {
              // The panel subscribes to a binding built from the snapshot and its own component,
              // and that component is what the tab shows.
              FlameGraphPanel flameGraph = new FlameGraphPanel(session, profileSource);
              JComponent component = flameGraph.getComponent();
              flameGraph.subscribe(ObservableUtils.bindSource(snapshot, component));
              return component;
            });

        addTab(
            ToggleButton.create().withTitle("Hot spots").applyStyle(icons.hotSpots),
            () ->
                new AnalysisTabs(
                    ObservableUtils.createFromObservable(
                        profileSource.observeCurrent(), s -> HotSpotsPanel.create(session, s)),
                    tabs,
                        registry)
                    .getComponent());

        addTab(
            ToggleButton.create().withTitle("Method list").applyStyle(icons.methodList),
            () ->
                new AnalysisTabs(
                    new MethodListPanel2(
                        session,
                        snapshot,
                        CostCategory.CPU,
                        CallContext.createColumns(profileSource, true, true),
                        null,
                        "cpu-method-list",
                        new Palette("Method list (CPU)"),
                        MenuFactory.buildSnapshotMenu(session),
                        MethodListPanel2.TITLE,
                        NO_MATCH_MESSAGE,
                        false),
                    tabs,
                        registry)
                    .getComponent());

        // A JFR snapshot gets a notice in place of the Java EE probe tabs.
        if (snapshot.isJfr()) {
          showNotice("Java EE profiling results are\nnot available in a JFR snapshot.");
        } else {
          addHighLevelItems(profileSource);
        }
      } else if (mode == CpuProfilingMode.CPU_MODE_CALL_COUNTING) {
        // Call counting gets a plain MethodListPanel with no analysis sub-tabs, and it uses the
        // file-tools menu rather than the snapshot menu.
        addTab(
            ToggleButton.create().withTitle("Method list").applyStyle(icons.methodList),
            () ->
                new MethodListPanel(
                    session,
                    snapshot,
                    "call-counting",
                    new Palette("Call counting"),
                    MenuFactory.buildFileToolsMenu(session),
                    "Nothing matches the pattern",
                    CostCategory.CPU,
                    null));

        showNotice("Java EE profiling results are not\navailable in call counting mode.");
      } else if (mode == CpuProfilingMode.CPU_MODE_OFF) {
        showNotice("Java EE profiling results were\nnot recorded.");
      }
    }

    // Called only after every tab has been added.
    selectFirst();
  }

  @Override
  public void addNotify() {
    super.addNotify();
    if (agent != null) {
      agent.addListener(controllerListener);
      agent.addListener(agentStatusListener);
    }
    refreshStatus();
  }

  @Override
  public void removeNotify() {
    // Detached before super.removeNotify, mirroring the order in addNotify.
    if (agent != null) {
      agent.removeListener(controllerListener);
      agent.removeListener(agentStatusListener);
    }
    super.removeNotify();
  }

  /**
   * Adds a divider and a "Java EE" heading to the tab model. showNotice and addHighLevelItems both
   * call it, and each constructor path calls at most one of them, so the heading appears at most
   * once.
   */
  private void addJavaEeNotice() {
    CollapsibleList model = getTabModel();
    model.addSection(new DividerPanel());
    TextPanel text = new TextPanel();
    text.setText(JAVA_EE_NAME);
    model.addSection(text);
  }

  private void showNotice(@NotNull String text) {
    if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    addJavaEeNotice();
    addTextTab(text);
  }

  private void addHighLevelItems(@NotNull ProfileSource profileSource) {
    if (profileSource == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    addJavaEeNotice();
    IconSet icons = session.getIcons();
    // Three probe views share profileSource; each has its own id, palette and ProbeCategory.
    addTab(
        ToggleButton.create().withTitle("Database").applyStyle(icons.database),
        () ->
            new CallsViewPanel(
                session, snapshot, profileSource, "high-level-database", new Palette("Database"), ProbeCategory.DATABASE));
    addTab(
        ToggleButton.create().withTitle("JSPs and servlets").applyStyle(icons.servlets),
        () ->
            new CallsViewPanel(
                session,
                snapshot,
                profileSource,
                "high-level-web",
                new Palette("JSPs and servlets"),
                ProbeCategory.WEB));
    addTab(
        ToggleButton.create().withTitle("JNDI").applyStyle(icons.jndi),
        () ->
            new CallsViewPanel(
                session, snapshot, profileSource, "j2ee-jndi", new Palette("JNDI"), ProbeCategory.JNDI));
  }

  private void addTelemetryItem() {
    ToggleButton telemetry = ToggleButton.create().withTitle("Telemetry").applyStyle(session.getIcons().telemetry);
    addTab(
        telemetry,
        () ->
            TelemetryPanel.create(session, snapshot, false)
                .filter((CounterDefinitionRecordProto proto) -> proto.getTagList().contains("cpu")));
    // The telemetry toggle is marked selected as soon as it is added.
    setSelected(telemetry);
  }

  private void refreshStatus() {
    boolean checked;
    String name;
    // With a running agent, the line and check mark follow the agent's live mode. For example, off
    // gives "Off" unchecked, and any other mode gives its display name checked. With no agent or a
    // terminated one, the line comes from the snapshot's recorded mode and is never checked.
    if (agent != null && !agent.isTerminated()) {
      CpuProfilingMode mode = agent.getStatus().getCpuProfilingMode();
      if (mode == CpuProfilingMode.CPU_MODE_OFF) {
        name = "Off";
        checked = false;
      } else {
        name = CpuProfilingModes.getDisplayName(mode);
        checked = true;
      }
    } else {
      CpuProfilingMode mode = snapshot.getState().getCpuProfilingMode();
      if (mode == CpuProfilingMode.CPU_MODE_OFF) {
        name = "Off";
      } else {
        name = CpuProfilingModes.getDisplayName(mode);
      }
      checked = false;
    }

    InfoPanel tabPainter = getTabPainter();
    tabPainter.setLine(name);
    tabPainter.setChecked(checked);
  }

  private final class ControllerStateListener implements ConnectionStateListener {

    @Override
    public void controllerStateChanged(@NotNull ConnectionState state) {
      if (state == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");
      // Only termination matters here, because refreshStatus then switches to the snapshot's mode.
      // The refresh is deferred through EventDispatch.runLater rather than run inline.
      if (state == ConnectionState.TERMINATED) {
        EventDispatch.runLater(CpuProfilingView.this::refreshStatus);
      }
    }
  }

  private final class AgentStatusListener implements com.alvero.agent.session.AgentStatusListener {

    @Override
    public void agentStatusChanged(@NotNull AgentStatus oldStatus, @NotNull AgentStatus newStatus) {
      if (oldStatus == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");

      if (newStatus == null)
        throw new IllegalArgumentException("Parameter 2 must not be null");

      // Any status change triggers a refresh, because the CPU profiling mode comes from the agent
      // status.
      EventDispatch.runLater(CpuProfilingView.this::refreshStatus);
    }
  }
}
