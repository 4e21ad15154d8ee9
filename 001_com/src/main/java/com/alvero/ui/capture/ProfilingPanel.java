/*
 * Hosts the toolbar of profiling actions for one live session and reacts to agent status changes
 * with one-off notifications. The constructor takes the live controller from the database before
 * building the actions, because each action reads it. While the panel is displayed, addNotify
 * subscribes to session state on the event queue, registers a connection listener and starts the
 * activity tracker; removeNotify undoes these steps and also drops port forwarding. Each status
 * emission triggers three checks: hand off a newly captured snapshot, show an internal-error toast
 * once, and show a heap-limit warning once for 32-bit JVMs. When the connection terminates, the
 * panel's registered components are disabled and a background task looks for the snapshot written
 * on exit.
 */
package com.alvero.ui.capture;

import com.alvero.agent.session.AgentSession;
import com.alvero.agent.session.AgentStatus;
import com.alvero.agent.session.ConnectionState;
import com.alvero.agent.session.ConnectionStateListener;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.SnapshotCause;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.CounterDefinitionTable;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.ArrayUtil;
import com.alvero.support.EventDispatch;
import com.alvero.support.FileUtils;
import com.alvero.support.SystemProperties;
import com.alvero.support.Utils;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.download.SnapshotEntry;
import com.alvero.ae.download.SnapshotManager;
import com.alvero.ae.calltree.AlarmNotifier;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.aq.c.updater.DbUpdater;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastModel;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class ProfilingPanel extends JPanel {
  @NotNull private final ServiceComponent context;
  @NotNull private final Database session;
  @NotNull private final DbUpdater activityTracker;
  @NotNull private final AgentSession controller;
  @NotNull private final ControllerListener controllerListener = new ControllerListener();
  @NotNull private final AlarmNotifier monitor;
  @NotNull private final HashSet<String> handledSnapshotGuids = new HashSet<>();
  private boolean internalErrorShown;
  private boolean memoryWarningShown;
  @Nullable private Disposable subscription;

  @Guarded
  public ProfilingPanel(
      @NotNull ServiceComponent context,
      @NotNull Database session,
      @NotNull DbUpdater activityTracker) {

    super(new GridBagLayout());
    this.context = context;
    this.session = session;
    this.activityTracker = activityTracker;
    // This assignment must come before createActionBar, because each PanelAction constructor calls
    // getController on this panel.
    this.controller = session.requireLiveController();

    // The action bar sits alone in the top-left grid cell, with a 0.25 scaled inset on every side
    // and no fill.
    add(createActionBar(), new GridConstraints(0, 0, 1, 1, 1, 0, Anchor.WEST, Fill.NONE,
        new Insets(
            DpiScale.scale(0.25),
            DpiScale.scale(0.25),
            DpiScale.scale(0.25),
            DpiScale.scale(0.25))));

    // The alarm notifier is created once here and watches the same state stream the panel
    // subscribes to.
    this.monitor = new AlarmNotifier(context, controller, this, session.observeState());

    ActionContexts.registerHelpTopics(this, List.of(
        new MessageItem(ActionResources.CONNECTING_HELP, "Connecting to profiled applications"),
        new MessageItem(ActionResources.PERFORMANCE_PROBLEMS_HELP, "Solution of performance problems")));
  }

  @NotNull
  public ServiceComponent getContext() {
    ServiceComponent result = context;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  public Database getSession() {
    Database result = session;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  public AgentStatus getState() {
    // While disconnected, the controller's own status is not consulted and DEFAULT is returned
    // instead.
    AgentStatus result = controller.isDisconnected() ? AgentStatus.DEFAULT : controller.getStatus();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  private ToolStrip createActionBar() {
    // Tracing and call counting are offered only when the agent supports CPU profiling, and the
    // remote host action only when the host does not match.
    boolean tracingSupported = controller.isCpuProfilingSupported();

    // Entries that do not apply become null, and the array passes through ArrayUtil.compact before
    // the toolbar is built from it.
    AppAction[] actions = ArrayUtil.compact(new PanelAction[]{
        new CaptureSnapshotAction(this),
        new CpuProfilingAction(this),
        new ResetCpuAction(this),
        new ThreadProfilingAction(this),
        new ResetThreadAction(this),
        new MemorySnapshotAction(this),
        null,
        new ResetAllocationAction(this),
        new AllocationRecordingAction(this),
        new ForceGcAction(this),
        tracingSupported ? new CpuTracingAction(this) : null,
        tracingSupported ? new CallCountingAction(this) : null,
        new ExceptionProfilingAction(this),
        new ResetExceptionAction(this),
        new MonitorProfilingAction(this),
        new ProbesAction(this),
        new TelemetryAction(this),
        new ResetTelemetryAction(this),
        new PauseAction(this),
        new RefreshAction(this),
        !controller.isHostMatched() ? new RemoteHostAction(this) : null
    });

    return new ToolStrip(new ActionGroup(actions), SwingConstants.HORIZONTAL);
  }

  /**
   * This runs on the event queue because the subscription observes on EventQueueScheduler. The
   * three checks run in sequence on every emission, and each one keeps its own guard.
   */
  @Guarded
  private void onStatusChanged(@NotNull ProfilingSession profile) {
    reportLastSnapshot();
    showInternalErrorWarning();
    checkHeapLimit(profile);
  }

  @NotNull
  public AgentSession getController() {
    AgentSession result = controller;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // The subscription is recreated each time the panel is added to a displayed hierarchy, and is
    // disposed in removeNotify.
    subscription = session.observeState().observeOn(EventQueueScheduler.getInstance()).subscribe(this::onStatusChanged);
    controller.addListener(controllerListener);
    activityTracker.start();
  }

  @Override
  public void removeNotify() {
    // Teardown runs in reverse order of addNotify, before the monitor is disposed and port
    // forwarding for the agent's port is removed.
    activityTracker.stop();
    controller.removeListener(controllerListener);
    ObservableUtils.disposeQuietly(subscription);
    monitor.dispose();
    // Port forwarding is removed only when the controller has a transport, using the port of the
    // agent address.
    var transport = controller.transport;
    if (transport != null)
      transport.removePortForwarding(controller.getAgentAddress().getPort());

    super.removeNotify();
  }

  @NotNull
  public Database getSessionHandle() {
    Database result = session;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  public DbUpdater getActivityTracker() {
    DbUpdater result = activityTracker;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  private void reportLastSnapshot() {
    String guid = controller.getStatus().getLastSnapshotCapturedOnEvent();
    if (guid == null)
      return;

    // HashSet.add returns false for a GUID already present, so a status that keeps reporting the
    // same snapshot starts the handler only on the first emission.
    if (handledSnapshotGuids.add(guid))
      SnapshotHandler.handleCapturedSnapshot(context, guid, session);
  }

  private void showInternalErrorWarning() {
    if (internalErrorShown)
      return;

    var status = controller.getStatus();
    if (!status.hasInternalError())
      return;

    // The flag is set before the toast is shown, so the toast appears at most once per panel even
    // if later statuses still report the error.
    internalErrorShown = true;

    ToastModel toast = new ToastModel(Severity.DANGER);
    toast.setHtmlMessage(
        "<b>An internal error has occurred in profiled application</b>."
            + "\nFind detail in log files located in user home directory."
    );

    context.getDispatcher().show(toast);
  }

  private void checkHeapLimit(@NotNull ProfilingSession profile) {
    if (memoryWarningShown)
      return;

    var propertyTable = profile.getProperties();
    String dataModel = propertyTable.getProperty(SystemProperties.DATA_MODEL);
    // Only a data model property equal to "32" continues; a missing property or any other value
    // ends the check without setting the flag.
    if (!"32".equals(dataModel))
      return;

    CounterDefinitionTable sampleTable = profile.getSampleTable();
    // A profile that has no heap total counter is skipped, and the flag stays unset so that a
    // later status can still trigger the warning.
    int counterIndex = sampleTable.indexOf("alvero.memory.heap.total");
    if (counterIndex < 0)
      return;

    long heapLimit = sampleTable.getRecord(counterIndex).getMemoryPool().getMaxSize();
    // The warning fires only at or above 1073741824 bytes (1 GiB). For example, a maximum size of
    // 1536 MiB is shown, while one of 1023 MiB returns here.
    if (heapLimit < 1073741824L)
      return;

    memoryWarningShown = true;

    ToastModel toast = new ToastModel(Severity.WARNING);
    toast.setTitle("32-bit JVM Stability Issue Warning");
    toast.setHtmlMessage("This 32-bit JVM is configured with the heap size limit " + TimeLabels.formatSize(heapLimit) + ".\n"
        + "\nStability issues and even the JVM crash are possible if the combined"
        + "\nmemory footprint of the JVM and the profiler agent reaches the 32-bit"
        + "\nprocess memory limit.\n"
        + "\nTo reduce the probability that this ever happens, limit the heap size"
        + "\nto 1 GB or less while profiling.\n"
        + "\n<b>To solve the problem altogether use a 64-bit JVM</b>.");

    context.getDispatcher().show(toast);
  }

  private static void awaitExitSnapshot(@NotNull ServiceComponent context, @NotNull Database session, @NotNull AgentSession controller) {
    // The exit snapshot is searched for only when the session state's end time is below 10000; any
    // larger value skips the search entirely.
    if (session.getState().getEndTimeNs() >= 10000L)
      return;

    // Polls the snapshot list a few times for the snapshot this application captured on exit
    TaskExecutor.executeOnce(() -> {
      SnapshotManager snapshotManager = context.getSnapshotManager();
      // Up to five passes are made. Each pass refreshes the list and scans every entry, and a
      // pause of 2000 follows every pass that finds no match, including the last one.
      for (int i = 0; i < 5; i++) {
        snapshotManager.refreshSnapshots();
        for (SnapshotEntry entry : snapshotManager.getExistingSnapshots()) {
          // An entry matches only if its cause is on-exit and its descriptor GUID equals the GUID
          // of this agent, so exit snapshots from other applications are ignored.
          if (entry.data.descriptor.getCause() == SnapshotCause.SNAPSHOT_CAUSE_ON_EXIT) {
            if (entry.data.descriptor.getGuid().equals(controller.getAgentInfo().getGuid())) {
              // The handler is given the file path and runs on the event thread; the following
              // return ends the whole polling task, not just the inner loop.
              EventDispatch.runLater(() -> {
                SnapshotHandler.handleCapturedSnapshot(context, FileUtils.toPathString(entry.file), session);
              });
              return;
            }
          }
        }

        Utils.sleep(2000L);
      }
    });
  }

  private final class ControllerListener implements ConnectionStateListener {
    @Override
    public void controllerStateChanged(@NotNull ConnectionState state) {
      // Only TERMINATED is acted on, and all other connection states are ignored.
      if (state == ConnectionState.TERMINATED) {
        EventDispatch.runLater(() -> SwingUtils2.disableRegistered(ProfilingPanel.this));
        awaitExitSnapshot(context, session, controller);
      }
    }
  }
}
