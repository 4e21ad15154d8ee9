/*
 * Builds the monitor-profiling panel: an info header bound to the database's monitor mode, and
 * five tabs for wait trees, the flame graph, owner threads and monitor classes. Each tree-building
 * helper creates a MonitorWaitProcessor whose filters come from the current selection. It feeds
 * the processor either a stream of snapshots or the single current state, so the series are filled
 * before the tree reads them. Detail tabs receive the selected class or thread and rebuild their
 * trees through these same helpers.
 */
package com.alvero.monitors;

import com.alvero.actions.MenuFactory;
import com.alvero.actions.ViewOptions;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.PreferenceStore;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.marker.PooledMarker;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.CostCategory;
import com.alvero.ui.IconRegistry.Icons;
import com.alvero.ui.IconSet;
import com.alvero.ui.MessageItem;
import com.alvero.ui.ModeSetting;
import com.alvero.ui.ProfilingPanel;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.methodlist.MethodTreePanel;
import com.alvero.ae.methodlist.CallTreePanel;
import com.alvero.selection.ClassesTab;
import com.alvero.selection.DetailsTab;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.widget.InfoPanel;
import com.alvero.ae.widget.ToggleButton;

import java.util.List;

import javax.swing.JComponent;

public final class MonitorProfilingPanel extends ProfilingPanel {
  @NotNull
  public static final String MONITORS_TITLE = "Monitors";

  @NotNull
  private static final String WAIT_TREE_ALL_THREADS_TITLE = "Wait tree – All threads";

  @NotNull
  private static final String WAIT_TREE_BY_THREAD_TITLE = "Wait tree – By thread";

  @NotNull
  private final ServiceComponent service;

  @NotNull
  private final Database database;

  @NotNull
  private final ModeSetting<MonitorProfilingMode> modeSetting;

  public MonitorProfilingPanel(@NotNull ServiceComponent service, @NotNull Database database) {
    this.service = service;
    this.database = database;
    // The mode counts as enabled for every value except MONITOR_MODE_OFF, so UNRECOGNIZED also
    // reads as enabled.
    modeSetting =
        ModeSetting.of(
            database,
            ProfilingModeTableProto::getMonitorMode,
            mode -> mode != MonitorProfilingMode.MONITOR_MODE_OFF);

    // init binds the info panel to the states of modeSetting, so modeSetting must be assigned
    // before it runs.
    init();
    buildLayout();

    ActionContexts.register(
        this,
        new MessageItem(
            Icons.MONITOR_PROFILING, "Monitor profiling: analyze synchronization issues"));
  }

  private void init() {
    InfoPanel infoPanel = createInfoPanel();
    infoPanel.setTitle("Monitor profiling");
    infoPanel.bindChecked(modeSetting.enabledState());
    infoPanel.bindLine(
        modeSetting
            .labelState()
            .map(
                s -> {
                  // Maps the mode to the header text. An UNRECOGNIZED protocol value throws
                  // UnexpectedValueException instead of producing a label.
                  return switch (s) {
                    case MONITOR_MODE_OFF -> "Off";
                    case MONITOR_MODE_ON -> "On";
                    case UNRECOGNIZED -> throw new UnexpectedValueException(s);
                  };
                }));

    PreferenceStore settings = service.getRegistry();
    IconSet icons = service.getIcons();
    // Both wait-tree tabs place an unfiltered tree on top with owner-thread and monitor-class
    // panels below. They differ only in the perThread flag passed to createWaitTree.
    addTab(
        ToggleButton.create().setText(WAIT_TREE_ALL_THREADS_TITLE).applyStyle(icons.waitTreeAll),
        () -> {
          return new AnalysisTabs(
              createWaitTree(service, database, null, null, true),
              List.of(
                  new OwnerThreadPanel(() -> new OwnerThreadsPanel(service)),
                  new ClassesTab("Monitor class", () -> MonitorClassPanels.createClassPanel(service, false))),
              settings)
              .getComponent();
        });
    addTab(
        ToggleButton.create()
            .setText(WAIT_TREE_BY_THREAD_TITLE)
            .applyStyle(icons.waitTreeByThread),
        () -> {
          return new AnalysisTabs(
              createWaitTree(service, database, null, null, false),
              List.of(
                  new OwnerThreadPanel(() -> new OwnerThreadsPanel(service)),
                  new ClassesTab("Monitor class", () -> MonitorClassPanels.createClassPanel(service, false))),
              settings)
              .getComponent();
        });
    // The flame graph view subscribes to database snapshots on its own, so this factory only
    // returns its component.
    addTab(
        ToggleButton.create().setText("Flame graph").applyStyle(icons.flameGraph),
        () -> {
          return MonitorFlameGraphView.create(service, database).getComponent();
        });

    addTab(
        ToggleButton.create().setText("Owner thread").applyStyle(icons.ownerThread),
        () -> createOwnerThreadTab(service, database));

    addTab(
        ToggleButton.create().setText("Monitor class").applyStyle(icons.monitorClass),
        () -> createMonitorClassTab(service, database));
  }

  /**
   * The upper table lists monitor classes. Each tree detail tab takes the selected class and
   * builds a reverse or forward wait tree filtered to it; the owner-thread tab ignores the
   * selection.
   */
  @NotNull
  private static JComponent createMonitorClassTab(
      @NotNull ServiceComponent services, @NotNull Database database) {
    return new AnalysisTabs(
        MonitorClassPanels.createClassPanel(services, false).bindTo(database),
        List.of(
            new DetailsTab(
                "Reverse wait tree",
                "Monitors reverse wait tree for objects selected in the upper table",
                className -> {
                  return createReverseWaitTree(services, database, className, null, true);
                }),
            new DetailsTab(
                WAIT_TREE_ALL_THREADS_TITLE,
                "Monitors wait tree for objects selected in the upper table",
                selectedClass -> {
                  return createWaitTree(services, database, selectedClass, null, true);
                }),
            new DetailsTab(
                WAIT_TREE_BY_THREAD_TITLE,
                "Monitors wait tree for objects selected in the upper table",
                selectedClass -> {
                  return createWaitTree(services, database, selectedClass, null, false);
                }),
            new OwnerThreadPanel(() -> new OwnerThreadsPanel(services))),
        services.getRegistry())
        .getComponent();
  }

  /**
   * Mirrors createMonitorClassTab but is keyed by thread. SelectionDetailTab hands the selected
   * ThreadInfo to each tree factory as the thread filter, with the class filter left null.
   */
  @NotNull
  private static JComponent createOwnerThreadTab(
      @NotNull ServiceComponent services, @NotNull Database database) {
    return new AnalysisTabs(
        new OwnerThreadsPanel(services).bindTo(database),
        List.of(
            new SelectionDetailTab(
                "Reverse wait tree",
                "Monitor reverse wait tree for objects selected in the upper table",
                selectedThread -> {
                  return createReverseWaitTree(services, database, null, selectedThread, true);
                }),
            new SelectionDetailTab(
                WAIT_TREE_ALL_THREADS_TITLE,
                "Monitor wait tree for objects selected in the upper table",
                selectedThread -> {
                  return createWaitTree(services, database, null, selectedThread, true);
                }),
            new SelectionDetailTab(
                WAIT_TREE_BY_THREAD_TITLE,
                "Monitor wait tree for objects selected in the upper table",
                selectedThread -> {
                  return createWaitTree(services, database, null, selectedThread, false);
                }),
            new ClassesTab("Monitor class", () -> MonitorClassPanels.createClassPanel(services, true))),
        services.getRegistry())
        .getComponent();
  }

  /**
   * The class filter goes in as the processor's first argument, which is matched against each
   * monitor's class. The thread filter goes in second and is matched against owner and waiter
   * threads. No back-trace sink is given, so nothing is marked.
   */
  @NotNull
  private static CallTreePanel createWaitTree(
      @NotNull ServiceComponent services,
      @NotNull Database database,
      @Nullable ClassName selectionFilter,
      @Nullable ThreadInfo threadFilter,
      boolean perThread) {
    MonitorWaitProcessor processor = new MonitorWaitProcessor(selectionFilter, threadFilter, !perThread, null);
    CallTreePanel panel =
        new CallTreePanel(
            services,
            database,
            perThread,
            processor.getSeries(),
            null,
            "monitors-wait-tree",
            new Palette(
                perThread ? "Monitors wait tree (all threads)" : "Monitors wait tree (by thread)"),
            MenuFactory.buildFileToolsMenu(services),
            perThread
                ? new MessageItem(Icons.WAIT_TREE_ALL, WAIT_TREE_ALL_THREADS_TITLE)
                : new MessageItem(Icons.WAIT_TREE_BY_THREAD, WAIT_TREE_BY_THREAD_TITLE),
            database.getLiveController() != null
            ? "Results will appear automatically if monitor profiling is started"
            : "This snapshot does not contain recorded monitors data",
            false,
            CostCategory.OTHER);
    // Each snapshot from bindSource passes through processor.collect first, so the count and time
    // series are refilled before the panel sees the session.
    panel.bindSnapshots(
        ObservableUtils.bindSource(database, panel).map(processor::collect));
    return panel;
  }

  /**
   * Computes once from the current state instead of subscribing. The processor marks the waiter
   * frame of each matching monitor into the agent-options marker, and that marker is then passed
   * to MethodTreePanel as callers.
   */
  @NotNull
  private static JComponent createReverseWaitTree(
      @NotNull ServiceComponent service,
      @NotNull Database database,
      @Nullable ClassName selectionFilter,
      @Nullable ThreadInfo threadFilter,
      boolean perThread) {
    ProfilingSession snapshot = database.getState();
    PooledMarker callers = snapshot.getAgentOptions();
    MonitorWaitProcessor processor = new MonitorWaitProcessor(selectionFilter, threadFilter, !perThread, callers);
    // collect must run before the isEmpty check, because that call is what marks frames into
    // callers.
    processor.collect(snapshot);

    // An empty marker means no monitor passed the filters with a nonzero count and a nonzero
    // waiter frame, so a prompt is shown instead of an empty tree.
    if (callers.isEmpty()) {
      return SwingUtils2.createMessagePanel("To see back traces select a row in the upper table");
    } else {
      return new MethodTreePanel(
          service,
          database,
          callers,
          processor.getSeries(),
          null,
          "monitors-reverse-wait-tree",
          new Palette("Back traces"),
          MenuFactory.buildFileToolsMenu(service),
          ViewOptions.DEFAULT,
          true,
          CostCategory.OTHER);
    }
  }
}
