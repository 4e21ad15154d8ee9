/*
 * Hosts one live profiling connection. It creates the Database for the agent client and the
 * DbUpdater that refreshes it, and adds the CaptureContext toolbar, a status message bar and a tab
 * pane of views that all share that database. Attaching the panel subscribes to the database's
 * state stream on the EDT, registers a controller listener and starts the updater. Detaching
 * reverses those steps and disposes the database. Each state update opens newly captured snapshots
 * and shows the internal-error and 32-bit heap warnings, each at most once. When the controller
 * reports termination, the panel rewrites the message, disables its registered controls and, for
 * short-lived applications, polls briefly for a final snapshot to open.
 */
package com.alvero.ak.toolbar;

import com.alvero.control.AgentClient;
import com.alvero.control.AgentStatus;
import com.alvero.client.ControllerState;
import com.alvero.common.model.SelectionModel;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.DatabaseOptions;
import com.alvero.graph.HeapIndex;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.RecordTable;
import com.alvero.license.License;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.sftp.SftpSession;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ClosableTabbedPane;
import com.alvero.ui.CpuProfilingView;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.MemoryProfilingPanel;
import com.alvero.ui.Position;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabbedPanel;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.action.ViewHost;
import com.alvero.ak.action.ViewSettings;
import com.alvero.ak.allocation.ExceptionsPanel;
import com.alvero.ak.allocation.MonitorsPanel;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.dbupdate.DbUpdater;
import com.alvero.ak.deadlock.DeadlockPanel;
import com.alvero.columns.AlarmNotifier;
import com.alvero.columns.EventTableScope;
import com.alvero.columns.EventsPanel;
import com.alvero.ui.context.ComponentBinding;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.notification.Level;
import com.alvero.ak.notification.Notification;
import com.alvero.snapshot.ui.SnapshotEntry;
import com.alvero.graph.SnapshotManager;
import com.alvero.ak.summary.SummaryPanel;
import com.alvero.ak.counters.TelemetryPanel;
import com.alvero.ak.threadfilter.ThreadsPanel;
import com.alvero.util.EdtUtils;
import com.alvero.support.FileUtils;
import com.alvero.util2.ProfilerHost;
import com.alvero.support.SystemProperties;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util.ThreadUtils;
import com.alvero.executor.ConditionWaiter;
import com.alvero.util.net.Addresses;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProfiledAppPanel extends JPanel {

    @NotNull
    private final AppComponent2 context;
    @NotNull
    private final ReportBuilder messageBar;
    @NotNull
    private final AgentClient connection;
    @NotNull
    private final TabbedPanel panelHost;

    @NotNull
    private final Database session;
    @NotNull
    private final DbUpdater sessionState;

    @NotNull
    final CpuProfilingView cpuPanel;
    @NotNull
    final MemoryProfilingPanel memoryPanel;
    @NotNull
    private final ClosableTabbedPane tabs;

    /**
     * Held in a field so that the same instance is passed to addListener in addNotify and to
     * removeListener in removeNotify.
     */
    @NotNull
    private final ControllerListener controllerListener = new ControllerListener();

    @NotNull
    private final ViewSettings cpuPanelProvider;
    @NotNull
    private final ViewSettings memoryPanelProvider;
    @NotNull
    private final ViewHost threadProvider;

    /**
     * Created in the constructor around the events panel and the database's state stream, and
     * disposed in removeNotify.
     */
    @Nullable
    private final AlarmNotifier eventMonitor;

    /**
     * Paths already handed to SnapshotOpener. Because Set.add returns false for a path already
     * present, each path is reported at most once for this panel's lifetime.
     */
    @NotNull
    private final HashSet<String> openedSnapshotPaths = new HashSet<>();

    /**
     * Set on the first warning and never cleared, so each notification appears at most once per
     * panel.
     */
    private boolean internalErrorShown;
    private boolean heapWarningShown;

    /**
     * Subscription to the database states; it is created in addNotify and disposed in
     * removeNotify.
     */
    @Nullable
    private Disposable updateSubscription;

    public ProfiledAppPanel(@NotNull AppComponent2 context, @NotNull AgentClient connection, @NotNull TabbedPanel panelHost) {
        super(new GridBagLayout());
        this.context = context;
        this.panelHost = panelHost;

        // The constructor builds Swing components, so it must run on the event dispatch thread.
        ThreadAsserts.assertEdt();

        this.connection = connection;

        License license = context.getLicenseManager().getLicense();
        Database session = new Database(
                context.getFilterManager(),
                null,
                new DatabaseOptions(),
                connection,
                HeapIndex.create(),
                license
        );
        this.session = session;
        // The updater is created here but is not started until addNotify. It is assigned before
        // the CaptureContext is built, so getSessionState already has a value if the context's
        // actions ask for it.
        this.sessionState = new DbUpdater(session);

        CaptureContext captureContext = new CaptureContext(context, session, this);
        add(captureContext, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE, new Insets(3, 5, 0, 5)));

        messageBar = new ReportBuilder();

        {
            GridBuilder b = new GridBuilder(3);
            b.add(messageBar);
            b.addFiller();
            add(b.buildPanel(), new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 12, 3, 10)));
        }

        // For a local app named Shop with PID 1234 the message reads: Local application "Shop"
        // (PID 1234) is being profiled at, followed by the formatted address. " (SSH tunnel)" is
        // appended when protocolLogger is non-null.
        StringBuilder sb = new StringBuilder(200);
        GetAgentInfoResponse agentInfo = this.connection.getAgentInfo();
        if (this.connection.isHostIdMatched()) {
            sb.append("Local application ");
        } else {
            sb.append("Remote application ");
        }
        sb.append('"');
        sb.append(agentInfo.getAppName());
        sb.append("\" (PID ");
        sb.append(agentInfo.getPid());
        sb.append(") is being profiled");
        sb.append(" at ");
        sb.append(Addresses.format(this.connection.getAddress3()));
        SftpSession protocolLogger = this.connection.protocolLogger;
        if (protocolLogger != null) {
            sb.append(" (SSH tunnel)");
        }

        messageBar.setMessageText(sb.toString());

        // Each added tab is inserted right after the selected one and then selected. Starting from
        // an empty pane (selected index -1), CPU goes in at index 0, Threads at 1, Deadlocks at 2
        // and so on, so the tabs below appear in call order.
        tabs = new ClosableTabbedPane() {
            @Override
            public void addTab(String title, Icon icon, Component component) {
                insertTab(title, icon, component, null, getSelectedIndex() + 1);
                setSelectedComponent(component);
            }
        };
        add(tabs, new GridConstraints(0, 2, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

        // Each getAction call asks the CaptureContext for a new CPU action; the CPU view and the
        // events panel both use this provider.
        this.cpuPanelProvider = new ViewSettings() {
            @Override
            @NotNull
            public MenuAction getAction() {
                MenuAction action = captureContext.createCpuTab();
                if (action == null) {
                    throw new IllegalStateException("Method must not return null");
                }
                return action;
            }
        };

        this.threadProvider = new ViewHost(context, sessionState) {
            @Override
            @NotNull
            public MenuAction getAction() {
                MenuAction action = captureContext.createThreadsTab();
                if (action == null) {
                    throw new IllegalStateException("Method must not return null");
                }
                return action;
            }
        };

        this.cpuPanel = new CpuProfilingView(
                context,
                session,
                null,
                cpuPanelProvider
        );
        IconSet settingsList = context.getIcons();
        tabs.addTab("CPU", settingsList.cpuTabIcon, cpuPanel);
        tabs.addTab("Threads", settingsList.threadTabIcon, ThreadsPanel.create(context, session));

        DeadlockPanel deadlockPanel = new DeadlockPanel(context, this.session, threadProvider, session.getStates());
        tabs.addTab("Deadlocks", settingsList.deadlockTabIcon, deadlockPanel);

        this.memoryPanelProvider = new ViewSettings() {
            @Override
            @NotNull
            public MenuAction getAction() {
                MenuAction action = captureContext.createMemoryTab();
                if (action == null) {
                    throw new IllegalStateException("Method must not return null");
                }
                return action;
            }
        };
        memoryPanel = new MemoryProfilingPanel(
                context,
                this.session,
                null,
                null,
                "",
                memoryPanelProvider,
                threadProvider,
                MemoryProfilingPanel.SelectionMode.SELECT_TELEMETRY
        );
        tabs.addTab("Memory", settingsList.memoryTabIcon, memoryPanel);

        // Disposables.createComponent is given the database and a factory. As the
        // createEventsPanel signature shows, the factory receives an Observable of
        // ProfilingContext, which each panel takes as its update source.
        MonitorsPanel monitorsPanel = Disposables.createComponent(session, p -> new MonitorsPanel(context, session, p));
        tabs.addTab("Monitors", settingsList.monitorTabIcon, monitorsPanel);

        ExceptionsPanel exceptionsPanel = Disposables.createComponent(session, p -> new ExceptionsPanel(context, session, p));
        tabs.addTab("Exceptions", settingsList.exceptionTabIcon, exceptionsPanel);

        TelemetryPanel telemetryPanel = Disposables.createComponent(session,
                p -> new TelemetryPanel(context, this.session, p, true));
        tabs.addTab("Telemetry", settingsList.telemetryTabIcon, telemetryPanel);

        EventsPanel eventsPanel = Disposables.createComponent(session, this::createEventsPanel);
        tabs.addTab("Events", settingsList.eventsTabIcon, eventsPanel);

        // The notifier receives the events panel, so that panel must be created first.
        eventMonitor = new AlarmNotifier(context, connection, eventsPanel, session.getStates());

        SummaryPanel summaryPanel = Disposables.createComponent(session, p -> new SummaryPanel(context, session, p));
        tabs.addTab("Summary", settingsList.summaryTabIcon, summaryPanel);

        // Every addTab call left the newest tab selected, so selection is reset to the first tab,
        // CPU.
        tabs.setSelectedIndex(0);

        new ComponentBinding<>(this, PropertyKeys.sourceView, () -> {
            return this;
        });

        ComponentContextFactory.putList(
                this,
                List.of(new ActionInfo(ActionKind.CONNECT, "Connecting to profiled applications"),
                        new ActionInfo(ActionKind.PERFORMANCE_PROBLEMS, "Solution of performance problems"))
        );
    }

    @NotNull
    public ViewSettings getCpuPanelProvider() {
        ViewSettings settings = this.cpuPanelProvider;
        if (settings == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return settings;
    }

    @NotNull
    public ViewSettings getMemoryPanelProvider() {
        ViewSettings settings = this.memoryPanelProvider;
        if (settings == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return settings;
    }

    @NotNull
    public ViewHost getThreadProvider() {
        ViewHost provider = this.threadProvider;
        if (provider == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return provider;
    }

    /**
     * Uses cpuPanelProvider, which is assigned earlier in the constructor than the Disposables
     * call that invokes this method.
     */
    @NotNull
    private EventsPanel createEventsPanel(Observable<ProfilingContext> observable) {
        return new EventsPanel(
                context,
                session,
                null,
                new SelectionModel<>(),
                EventTableScope.DEFAULT,
                cpuPanelProvider,
                observable
        );
    }

    /**
     * Runs for every state the database emits. The snapshot check happens on every update, while
     * both warnings return at once after they have been shown.
     */
    private void onSessionUpdate(@NotNull ProfilingContext session) {
        ThreadAsserts.checkEdt();
        openNewSnapshots(session);
        showInternalErrorWarning();
        warnIfHeapTooLarge32(session);
    }

    @NotNull
    public TabbedPanel getPanelHost() {
        TabbedPanel tabbedPanel = this.panelHost;
        if (tabbedPanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return tabbedPanel;
    }

    @NotNull
    public ClosableTabbedPane getTabs() {
        ClosableTabbedPane closableTabbedPane = this.tabs;
        if (closableTabbedPane == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return closableTabbedPane;
    }

    @NotNull
    public AgentClient getConnection() {
        AgentClient agentClient = this.connection;
        if (agentClient == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return agentClient;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // observeOn moves delivery to the EDT, which is what the checkEdt call in onSessionUpdate
        // requires.
        updateSubscription = session.getStates().observeOn(EdtScheduler.getInstance()).subscribe(this::onSessionUpdate);
        connection.addListener(controllerListener);
        sessionState.start();
    }

    @Override
    public void removeNotify() {
        // Teardown stops the updater first, then the listener and subscription. If the connection
        // used an SSH tunnel, its port forwarding for the endpoint's port is removed. The database
        // is disposed last, before Swing's own removeNotify.
        sessionState.terminate();
        connection.removeListener(controllerListener);
        Disposables.disposeQuietly(updateSubscription);
        if (eventMonitor != null) {
            eventMonitor.dispose();
        }
        SftpSession sftpChannel = connection.protocolLogger;
        if (sftpChannel != null) {
            sftpChannel.delPortForwarding(connection.getEndpoint().getPort());
        }
        session.dispose();
        super.removeNotify();
    }

    @NotNull
    public Database getSession() {
        Database session = this.session;
        if (session == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return session;
    }

    @NotNull
    public DbUpdater getSessionState() {
        DbUpdater session = sessionState;
        if (session == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return session;
    }

    /**
     * Paths from snapshot records with any bit of mask 0x1020 set are fed to a ProfilerHost. Only
     * the single path it yields through getResult is considered, and only when that path has not
     * been reported before.
     */
    private void openNewSnapshots(@NotNull ProfilingContext session) {
        ProfilerHost scratch = new ProfilerHost();

        session.getSnapshotRecords().forEachIndexed((index, r) -> {
            if ((r.getSnapshotFlags() & 0x1020L) != 0L) {
                scratch.accept(r.getPath());
            }
        });

        String newPath = scratch.getResult();
        if (newPath != null && openedSnapshotPaths.add(newPath)) {
            SnapshotOpener.notifySnapshotCaptured(context, newPath, this.session);
        }
    }

    private void showInternalErrorWarning() {
        if (internalErrorShown) {
            return;
        }
        // The status is read from the connection at each session update until an internal error is
        // seen; after that the flag short-circuits.
        AgentStatus status = connection.getStatus2();
        if (!status.hasInternalError()) {
            return;
        }

        internalErrorShown = true;

        Notification notification = new Notification(Level.DANGER);
        notification.setMessage("<b>An internal error has occurred in profiled application</b>.\nFind detail in log files located in user home directory.");
        context.getTaskRunner().show(notification);
    }

    /**
     * The warning applies only when the JVM's data model property is "32" and a record named
     * alvero.memory.heap.total exists. Missing either one leaves heapWarningShown false, so the
     * check runs again on later updates.
     */
    private void warnIfHeapTooLarge32(@NotNull ProfilingContext session) {
        if (heapWarningShown) {
            return;
        }
        String arch = session.getCpuSamples().getProperty(SystemProperties.DATA_MODEL);
        if (!"32".equals(arch)) {
            return;
        }

        RecordTable table = session.getSnapshots();
        int index = table.indexOf("alvero.memory.heap.total");
        if (index < 0) {
            return;
        }

        long maxSize = table.getRecord(index).getMemoryPool().getMaxSize();

        // The limit is 2^30 bytes. A pool maximum of 1536 MiB (1610612736 bytes) passes this check
        // and shows the warning; 512 MiB (536870912 bytes) returns here.
        if (maxSize < 1073741824L) {
            return;
        }

        heapWarningShown = true;

        Notification notification = new Notification(Level.WARNING);
        notification.setTitle("32-bit JVM Stability Issue Warning");
        notification.setMessage("This 32-bit JVM is configured with the heap size limit " + ValueFormatter2.formatBytes(maxSize) + ".\n"
                +
                "\n" +
                "Stability issues and even the JVM crash are possible if the combined\n" +
                "memory footprint of the JVM and the profiler agent reaches the 32-bit\n" +
                "process memory limit.\n" +
                "\n" +
                "To reduce the probability that this ever happens, limit the heap size\n" +
                "to 1 GB or less while profiling.\n" +
                "\n" +
                "<b>To solve the problem altogether use a 64-bit JVM</b>.");
        context.getTaskRunner().show(notification);
    }

    private final class ControllerListener implements com.alvero.agent.ControllerListener {

        @Override
        public void controllerStateChanged(@NotNull ControllerState state) {
            // Only the TERMINATED state is acted on, and the handling is posted to the EDT with
            // runOnEdtLater instead of running inside the listener call.
            if (state == ControllerState.TERMINATED) {
                EdtUtils.runOnEdtLater(ProfiledAppPanel.this::onProfiledAppTerminated);
            }
        }

    }

    /**
     * The connection details are read again here, so the message names the same application and
     * address as the opening status message.
     */
    private void onProfiledAppTerminated() {
        StringBuilder sb = new StringBuilder();
        sb.append("Application \"").append(connection.getAgentInfo().getAppName());
        sb.append("\" at ").append(Addresses.format(connection.getAddress3()));
        sb.append(" has terminated or connection is lost");
        messageBar.clearMessage();
        messageBar.setMessageText(sb.toString());
        messageBar.revalidate();
        messageBar.repaint();

        panelHost.refreshTabIcon(this);
        SwingUtils.disableRegistered(this);

        // If the application ran only briefly, look for its snapshot a few times and open it when found.

        long uptimeMs = session.getState().getUptimeMs();

        // The search runs only for uptimes under 10000 ms. It makes up to 5 rescans with a 2000 ms
        // sleep after each, about 10 seconds in all, and stops at the first snapshot that has bit
        // 0x20 set and whose GUID equals the agent's. The match is opened on the EDT; if none
        // turns up, nothing is opened.
        if (uptimeMs < 10000L) {
            ConditionWaiter.runOnce(() -> {
                SnapshotManager manager = context.getProfilingConfig();

                for (int i = 0; i < 5; i++) {
                    manager.rescanSnapshots();

                    for (SnapshotEntry snapshotEntry : manager.getSnapshots()) {
                        long flags = snapshotEntry.snapshot.record.getSnapshotFlags();

                        if (((flags & 0x20L) != 0L)) {
                            String guid = snapshotEntry.snapshot.record.getGuid();
                            if (guid.equals(connection.getAgentInfo().getGuid())) {
                                EdtUtils.runOnEdtLater(() -> {
                                    SnapshotOpener.notifySnapshotCaptured(context, FileUtils.pathOf(snapshotEntry.file), session);
                                });
                                return;
                            }
                        }
                    }

                    ThreadUtils.sleep(2000L);
                }
            });
        }

    }

}
