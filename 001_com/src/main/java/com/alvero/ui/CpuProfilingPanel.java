/*
 * Builds the CPU profiling panel's tabs from the snapshot's mode and keeps its status header in
 * step with the connected agent. The constructor adds and selects a telemetry tab first. It then
 * adds live views in single-snapshot mode; split-view call tree, flame graph, hot spot, method
 * list and web/database tabs in call-tree modes; a call counting list; or only a message. It ends
 * with finishTabs. Tab contents are passed to addTab as lambdas. While the panel is shown, two
 * inner listeners registered in addNotify and removed in removeNotify schedule
 * updateProfilingStatus on the event thread.
 */
package com.alvero.ui;

import com.alvero.ui.split.CalleeListTab;
import com.alvero.ui.split.CallersTab;
import com.alvero.ui.split.MergedCalleesTab;
import com.alvero.ui.split.SplitView;
import com.alvero.ui.split.Tab;
import com.alvero.ui.methods.CallCountingView;
import com.alvero.ui.methods.CallTreeView;
import com.alvero.ui.methods.CpuDataProviders;
import com.alvero.ui.methods.MethodListView;
import com.alvero.ui.telemetry.TelemetryViews;
import com.alvero.ui.tabs.StatusHeader;
import com.alvero.ui.tabs.TabBar;
import com.alvero.ui.tabs.TabDescriptor;
import com.alvero.ui.tabs.TabLabel;
import com.alvero.ui.tabs.TabSeparator;
import com.alvero.ui.live.LiveCallTreeView;
import com.alvero.ui.live.LiveFlameGraphView;
import com.alvero.ui.live.LiveMethodListView;
import com.alvero.ui.flame.FlameGraphView;
import com.alvero.ui.hotspots.HotSpotsView;
import com.alvero.actions.EventsView;
import com.alvero.ui.title.ViewTitle;
import com.alvero.ui.binding.Bindings;
import com.alvero.actions.MenuFactory;
import com.alvero.client.AgentClient;
import com.alvero.client.AgentStatus;
import com.alvero.client.AgentStatusListener;
import com.alvero.client.ControllerState;
import com.alvero.client.ControllerStateListener;
import com.alvero.app.Session;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.EventKind;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.snapshot.ModeUtils;
import com.alvero.util.ConfigKey;
import com.alvero.util.EdtUtils;
import com.alvero.views.ViewDecorators;
import com.alvero.protocol.generated.CpuProfilingMode;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public final class CpuProfilingPanel extends ProfilingPanel {
  @NotNull
  public static final String CPU_LABEL = "CPU";
  @NotNull
  public static final String WEB_AND_DATABASE_LABEL = "Web and database";
  @NotNull
  public static final String NO_METHODS_MESSAGE = "No methods to show";
  @NotNull
  public static final String NO_MATCH_MESSAGE = "No methods match the specified pattern";
  /**
   * Read once when the class loads, default false. It is passed as the own-time flag only to the
   * two call tree tabs; the callee list and method list always pass true.
   */
  public static final boolean SHOW_OWN_TIME =
      ConfigKey.getBoolean("yk.own.time.column", false);

  @NotNull
  private final Session session;
  @NotNull
  private final DatabaseTable snapshot;
  /**
   * Null when the snapshot has no agent client. The live views in single-snapshot mode wrap it in
   * Checks.notNull, so that mode expects a client.
   */
  @Nullable
  private final AgentClient controller;

  /**
   * Kept as fields so that removeNotify detaches the same listener instances that addNotify
   * attached.
   */
  @NotNull
  private final ControllerListener controllerListener = new ControllerListener();
  @NotNull
  private final AgentListener agentListener = new AgentListener();

  public CpuProfilingPanel(@NotNull Session session, @NotNull DatabaseTable snapshot, @Nullable ClassSet focusedClasses) {
    this.session = session;
    this.snapshot = snapshot;
    controller = snapshot.getAgentClient();

    Bindings.bind(this, new Caption(MenuIcons.cpuProfiling, CPU_LABEL + " profiling"));
    setArea(ProfilingArea.CPU);

    getHeader().setTitle(CPU_LABEL + " profiling");

    // Added before any other tab, so telemetry comes first in the tab bar and is the tab selected
    // initially.
    addTelemetryTab();

    // A single live snapshot gets views that query the controller directly, and only a message in
    // place of the web and database tabs.
    final boolean singleSnapshotMode = snapshot.getMode().isSingleSnapshot();
    final ProfilingSettings ps = session.getProfilingSettings();
    if (singleSnapshotMode) {
      addTab(TabDescriptor.create().title("Call tree – All threads").setting(ps.callTreeAllThreads), () -> new LiveCallTreeView(session, snapshot, Checks.notNull(controller), true));
      addTab(TabDescriptor.create().title("Call tree – By thread").setting(ps.callTreeByThread), () -> new LiveCallTreeView(session, snapshot, Checks.notNull(controller), false));
      addTab(TabDescriptor.create().title("Flame graph").setting(ps.flameGraph), () -> new LiveFlameGraphView(session, snapshot, Checks.notNull(controller)));
      addTab(TabDescriptor.create().title("Method list").setting(ps.methodList), () -> new LiveMethodListView(session, snapshot, Checks.notNull(controller)));

      showInfoMessage("Web and database profiling results\nare available in a captured snapshot.");
    } else {
      // Tabs follow the CPU mode recorded in the snapshot. A mode that is neither a call-tree
      // mode, call counting nor off adds no tabs and no web/database header.
      final CpuProfilingMode mode = snapshot.getProfilingStatus().getCpuProfilingMode();
      if (ModeUtils.isCallTreeMode(mode)) {
        // One source is shared by every tab in this branch, so the hot spot view's selection and
        // the side tabs all read the same data; focusedClasses may be null.
        final SnapshotSource source = new SnapshotSource(snapshot, focusedClasses);
        final String calleeListKey = "cpu-callee-list";
        // The same three Tab instances go to every split view below. The call tree views wrap them
        // with Tab.wrapAll, while hot spots and method list receive the list as is.
        final List<Tab> splitViewTabs = Arrays.asList(
            new CallersTab(session, source, null, ProfilingArea.CPU),
            new CalleeListTab(
                session, snapshot, ProfilingArea.CPU,
                CpuDataProviders.create(source, true, true),
                null,
                calleeListKey, NO_MATCH_MESSAGE,
                MenuFactory.createProfilerMenu(session),
                new Caption(MenuIcons.calleeList, "Callee list: find out which methods were called from certain methods")),
            new MergedCalleesTab(session, source, null, ProfilingArea.CPU)
        );
        final PreferenceStore settings = session.getSettings();
        // The third argument true and ALL_THREADS_LAYOUT make this the merged tree. Its key
        // "cpu-call-tree-1" keeps its stored state apart from the per-thread tree's
        // "cpu-call-tree-2".
        addTab(TabDescriptor.create().title("Call tree – All threads").setting(ps.callTreeAllThreads),
          () -> new SplitView(
              CallTreeView.create(
                  session, snapshot, true, CpuDataProviders.create(source, true, SHOW_OWN_TIME), null, "cpu-call-tree-1",
                  new ViewTitle("Call tree – All threads"), MenuFactory.createProfilerMenu(session),
                  CallTreeView.ALL_THREADS_LAYOUT,
                  NO_METHODS_MESSAGE, false, ProfilingArea.CPU
              ),
              Tab.wrapAll(splitViewTabs),
              settings
          ).createComponent()
        );
        // For HPROF snapshots the empty message states that no per-thread data exists, rather than
        // the generic no-methods text.
        addTab(TabDescriptor.create().title("Call tree – By thread").setting(ps.callTreeByThread),
          () -> new SplitView(
              CallTreeView.create(
                  session, snapshot, false, CpuDataProviders.create(source, true, SHOW_OWN_TIME), null, "cpu-call-tree-2",
                  new ViewTitle("Call tree – By thread"), MenuFactory.createProfilerMenu(session),
                  CallTreeView.BY_THREAD_LAYOUT,
                  snapshot.getFormat().isHprof()
                      ? "No per-thread profiling information is available in a HPROF snapshot"
                      : NO_METHODS_MESSAGE,
                  false, ProfilingArea.CPU
              ),
              Tab.wrapAll(splitViewTabs),
              settings
          ).createComponent()
        );
        // The decoration is set after createComponent because ViewDecorators.forSnapshot needs the
        // built component.
        addTab(TabDescriptor.create().title("Flame graph").setting(ps.flameGraph), () -> {
          FlameGraphView flameGraph = new FlameGraphView(session, source);
          JComponent component = flameGraph.createComponent();
          flameGraph.setDecoration(ViewDecorators.forSnapshot(snapshot, component));
          return component;
        });
        // The hot spot view is produced through the source's observed selection, so its content is
        // created from whatever selection the source currently reports.
        addTab(TabDescriptor.create().title("Hot spots").setting(ps.hotSpots), () ->
            new SplitView(
                ViewDecorators.fromSelection(
                    source.observeSelection(),
                    selection -> HotSpotsView.create(session, selection)
                ),
                splitViewTabs,
                settings
            ).createComponent()
        );
        addTab(TabDescriptor.create().title("Method list").setting(ps.methodList), () ->
            new SplitView(
                new MethodListView(
                    session, snapshot, ProfilingArea.CPU, CpuDataProviders.create(source, true, true), null,
                    "cpu-method-list", new ViewTitle("Method list (CPU)"),
                    MenuFactory.createProfilerMenu(session),
                    MethodListView.DEFAULT_LAYOUT,
                    NO_MATCH_MESSAGE, false
                ),
                splitViewTabs,
                settings
            ).createComponent()
        );
        // Both branches add the web/database header: JFR snapshots get it with a message, other
        // snapshots with the Database and Web tabs.
        if (snapshot.isJfr()) {
          showInfoMessage("Java EE profiling results are\nnot available in a JFR snapshot.");
        } else {
          addDatabaseAndWebTabs(source);
        }
      } else if (mode == CpuProfilingMode.CPU_MODE_CALL_COUNTING) {
        // Call counting has only a method list, built straight from the snapshot with no
        // SnapshotSource and with the file tools menu instead of the profiler menu.
        addTab(TabDescriptor.create().title("Method list").setting(ps.methodList),
          () -> new CallCountingView(
              session, snapshot, "call-counting",
              new ViewTitle("Call counting"),
              MenuFactory.createFileToolsMenu(session),
              "Nothing matches the pattern",
              ProfilingArea.CPU,
              null
          )
        );
        showInfoMessage("Web and database profiling results\nare not available in call counting mode.");
      } else if (mode == CpuProfilingMode.CPU_MODE_OFF) {
        showInfoMessage("Web and database profiling results\nwere not recorded.");
      }
    }
    // Called once, after every addTab and message for the chosen mode.
    finishTabs();
  }

  @Override
  public void addNotify() {
    // The header is refreshed after attaching because no listener was attached while the panel was
    // not displayed, so status changes in that time were not seen.
    super.addNotify();
    if (controller != null) {
      controller.addStateListener(controllerListener);
      controller.addListener(agentListener);
    }
    updateProfilingStatus();
  }

  @Override
  public void removeNotify() {
    // Removes exactly the instances added in addNotify, so each attach/detach pair leaves the
    // controller's listener sets as they were.
    if (controller != null) {
      controller.removeStateListener(controllerListener);
      controller.removeListener(agentListener);
    }
    super.removeNotify();
  }

  /**
   * Appends a separator and a "Web and database" label to the tab bar. Across the constructor's
   * branches it runs at most once, via showInfoMessage or addDatabaseAndWebTabs.
   */
  private void addWebDbHeader() {
    final TabBar h = getTabBar();
    h.addItem(new TabSeparator());

    final TabLabel label = new TabLabel();
    label.setText(WEB_AND_DATABASE_LABEL);
    h.addItem(label);
  }

  private void showInfoMessage(@NotNull String message) {
    addWebDbHeader();
    addMessage(message);
  }

  private void addDatabaseAndWebTabs(@NotNull SnapshotSource source) {
    addWebDbHeader();
    final ProfilingSettings ps = session.getProfilingSettings();
    addTab(TabDescriptor.create().title("Database").setting(ps.database),
        () -> new EventsView(session, snapshot, source, "high-level-database", new ViewTitle("Database"), EventKind.DATABASE));
    addTab(TabDescriptor.create().title("Web").setting(ps.web),
        () -> new EventsView(session, snapshot, source, "high-level-web", new ViewTitle("Web"), EventKind.WEB));
  }

  private void addTelemetryTab() {
    final TabDescriptor item = TabDescriptor.create().title("Telemetry").setting(session.getProfilingSettings().telemetry);
    // Shows only telemetry jobs whose tag list contains "cpu".
    addTab(item, () -> TelemetryViews.create(session, snapshot, false).filter(job -> job.getTagList().contains("cpu")));
    selectTab(item);
  }

  /**
   * A connected, non-terminated controller supplies the mode, and the header is live unless that
   * mode is off. Otherwise the snapshot's recorded mode is shown and the header is never live. For
   * example, after the controller terminates, a snapshot recorded in a sampling mode shows that
   * mode's display name with live false.
   */
  private void updateProfilingStatus() {
    final String mode;
    final boolean live;
    if (controller != null && !controller.isTerminated()) {
      final CpuProfilingMode cpuMode = controller.getStatus().getCpuProfilingMode();
      if (cpuMode == CpuProfilingMode.CPU_MODE_OFF) {
        mode = "Off";
        live = false;
      } else {
        mode = ModeUtils.getDisplayName(cpuMode);
        live = true;
      }
    } else {
      live = false;
      final CpuProfilingMode cpuMode = snapshot.getProfilingStatus().getCpuProfilingMode();
      if (cpuMode == CpuProfilingMode.CPU_MODE_OFF) {
        mode = "Off";
      } else {
        mode = ModeUtils.getDisplayName(cpuMode);
      }
    }
    final StatusHeader status = getHeader();
    status.setStatusText(mode);
    status.setLive(live);
  }

  private JComponent createJndiComponent(SnapshotSource sampledCallTree) {
    return new EventsView(session, snapshot, sampledCallTree, "j2ee-jndi", new ViewTitle("JNDI"), EventKind.JNDI);
  }

  /**
   * Only TERMINATED triggers a refresh, which switches the header from the agent's status to the
   * snapshot's recorded status. The work is posted to the event thread, where Swing components are
   * meant to be updated.
   */
  private final class ControllerListener implements ControllerStateListener {
    @Override
    public void controllerStateChanged(@NotNull ControllerState e) {
      if (e == ControllerState.TERMINATED) {
        EdtUtils.invokeLater(CpuProfilingPanel.this::updateProfilingStatus);
      }
    }
  }

  /**
   * Every status change triggers a refresh without comparing old and new status;
   * updateProfilingStatus itself reads the current status.
   */
  private final class AgentListener implements AgentStatusListener {
    @Override
    public void agentStatusChanged(@NotNull AgentStatus oldStatus, @NotNull AgentStatus newStatus) {
      EdtUtils.invokeLater(CpuProfilingPanel.this::updateProfilingStatus);
    }
  }
}
