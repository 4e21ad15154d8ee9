/*
 * Drives application start-up in a fixed order on the calling thread: global init and error
 * reporting, an optional hand-off to an already running UI instance, adapter initialization, and
 * EULA and license checks that exit the process when they fail. In UI mode it also starts
 * auto-save, shows the main window on the event thread and installs desktop handlers. Headless
 * mode returns right after the license check. The remaining UI work, such as opening a requested
 * session or snapshot and running startup hooks, is queued on the event thread, and orphaned
 * temp-file cleanup is then handed to ConditionWaiter.runForever.
 */
package com.alvero.di;

import com.alvero.injection.ExitCode;
import com.alvero.AgentSettings;
import com.alvero.ErrorReporting;
import com.alvero.Main;
import com.alvero.actions.AboutDialogItem;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.alloc.TempFiles;
import com.alvero.control.AgentClient;
import com.alvero.f.websocket.NettyUtils;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WebLauncher;
import com.alvero.ui.toolbar.ToolbarHelper;
import com.alvero.ui.frame.ColumnSpec;
import com.alvero.uictrl.MarkerScanner;
import com.alvero.uictrl.UiCtrlClient;
import com.alvero.util2.Dialogs;
import com.alvero.util2.EventDispatch;
import com.alvero.support.FileUtils;
import com.alvero.util2.MathUtils;
import com.alvero.support.Platform;
import com.alvero.util2.SessionUtils;
import com.alvero.support.StringUtils;
import com.alvero.executor.ConditionWaiter;
import com.alvero.util2.log.Log;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

/**
 * Runner of the AlveRo Java Profiler app.
 * <p>
 * All bootstrapping is done in #start().
 */
public final class Launcher {
    @NotNull
    private final AppComponent2 context;

    public Launcher(@NotNull AppComponent2 context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.context = context;
    }

    @NotNull
    public AppComponent2 getContext() {
        AppComponent2 context = this.context;
        if (context == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return context;
    }

    /**
     * Start the app.
     */
    public void start() {
        Main.init();

        NettyUtils.installLogger();

        // Routes exceptions reported through ErrorReporting to SwingUtils.showError so that they
        // surface in the UI.
        ErrorReporting.getInstance().setExceptionHandler((thread, e) -> {
            SwingUtils.showError(e);
        });

        AppComponent appComponent = this.context.getCoreComponent();
        CommandLineArgs cmdLine = this.context.getArgs();
        // A non-empty search ID asks whether another running instance can take this session. Each
        // live client found by the marker scan is asked to connect to it, and the first one that
        // accepts makes this process dispatch ExitCode.OK and return without starting its own UI.
        final String searchId = cmdLine.getSessionSearchId();
        if (!searchId.isEmpty()) {
            Log.info("Search for running instance; ID=" + searchId);
            List<UiCtrlClient> clients = MathUtils.toList(new MarkerScanner(".yjp_ui_20161012_").findLiveClients());
            for (UiCtrlClient client : clients) {
                if (client.connect(searchId, cmdLine.getSnapshotDir())) {
                    Log.info("Found running instance; port=" + client.getPort());
                    this.context.dispatch(ExitCode.OK);
                    return;
                }
            }
            Log.info("No running instances were found. Start new one.");
        }
        if (cmdLine.isReuse()) {
            Log.info("Reuse running instance");
            // Uses the same marker prefix as the search-ID scan, so both branches look at the same
            // set of running instances.
            List<UiCtrlClient> clients = MathUtils.toList(new MarkerScanner(".yjp_ui_20161012_").findLiveClients());
            for (UiCtrlClient client : clients) {
                // In reuse mode the first running instance that agrees to bring its window forward
                // takes over; if none agrees, start-up carries on as a new instance.
                if (client.activateWindow()) {
                    Log.info("Found running instance; port=" + client.getPort());
                    this.context.dispatch(ExitCode.OK);
                    return;
                }
            }
            Log.info("No running instances were found. Start new one.");
        }

        appComponent.getAdapterFactory().initialize();

        // This local variable shadows the field: from here on "context" is the RunMode, while
        // this.context is still the component.
        RunMode context = this.context.getCoreComponent().getContext();
        if (context == RunMode.UI) {
            // Auto-save and the static ColumnSpec.eventManager are set up only in UI mode.
            appComponent.getSaver().startAutoSave();
            ColumnSpec.eventManager = this.context.getEventManager();
        }

        // The EULA check is started before the window is shown and awaited only afterwards, so the
        // UI can appear while the check runs.
        Future<Boolean> eulaCheck = this.context.getEulaManager().checkEula();
        if (context == RunMode.UI) {
            WebLauncher.start(this.context.getRegistry());
            EventQueue.invokeLater(() -> {
                this.context.getEventManager().getMainWindow().setVisible(true);
            });
        }

        Terminator terminator = this.context.getSessionManager();
        // Blocks until the EULA future completes. On rejection, Terminator.exit by default flushes
        // state and calls System.exit, so the code below is not reached.
        boolean eulaAccepted = MathUtils.await(eulaCheck);
        if (!eulaAccepted) {
            terminator.exit(ExitCode.EULA_REJECTED);
        }

        // The license check starts only after the EULA has been accepted; a failed check exits
        // with BAD_LICENSE.
        Boolean licenseCheck = MathUtils.await(this.context.getLicenseManager().checkLicense());
        if (!licenseCheck) {
            terminator.exit(ExitCode.BAD_LICENSE);
        }

        // Headless runs stop here and get no desktop handlers, temp-directory check, startup hooks
        // or temp-file cleanup.
        if (context == RunMode.HEADLESS) {
            return;
        }

        setupDesktopHandlers();

        if (AgentSettings.keepAlive) {
            // With keepAlive set, a task that sleeps for Integer.MAX_VALUE milliseconds is handed
            // to ConditionWaiter.runForever; an interrupt is rethrown unchecked through
            // sneakyThrow.
            ConditionWaiter.runForever(() -> {
                try {
                    Thread.sleep(2147483647L);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
            });
        }

        // On Windows, a bad TMP or TEMP queues an error dialog and then exits with
        // INVALID_WINDOWS_TMP_DIR.
        if (!checkTempDirs()) {
            terminator.exit(ExitCode.INVALID_WINDOWS_TMP_DIR);
        }
        // These steps are queued on the event thread after the earlier setVisible task, so they
        // run once the main window has been asked to show.
        EventQueue.invokeLater(() -> {
            if (!searchId.isEmpty()) {
                // This branch is reached only when no other instance took the session. It is then
                // looked up among the snapshot store's sessions, opened if found and reported as
                // missing otherwise.
                AgentClient session = SessionUtils.findProfiledSession(null, this.context.getSnapshotStore(), searchId);
                if (session != null) {
                    ToolbarHelper.openSession(this.context, session);
                } else {
                    this.context.getProfilingConfig().reportMissing(searchId);
                }
            }

            String openPath = cmdLine.getOpenArg();
            if (openPath != null) {
                // Resolved to an absolute file, so a relative path is taken against the process
                // working directory.
                OpenSnapshotAction.openSnapshot(this.context, new File(openPath).getAbsoluteFile());
            }

            this.context.getHookManager().runStartupHooks();

            this.context.getAppRunner().checkInBackground();
        });

        // The returned cache manager is discarded; only the side effects of the call matter here.
        this.context.getCacheManager();

        ConditionWaiter.runForever(TempFiles::deleteOrphanedTempFiles);
    }

    /**
     * Installs the about, open-file and quit handlers only where the platform Desktop supports
     * each action, and logs every supported action; unsupported ones are skipped.
     */
    private void setupDesktopHandlers() {
        if (!Desktop.isDesktopSupported()) {
            return;
        }
        final Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
            Log.info("Supported: " + Desktop.Action.APP_ABOUT);
            desktop.setAboutHandler((AboutEvent e) -> {
                new AboutDialogItem(this.context).showAboutDialog();
            });
        }
        if (desktop.isSupported(Desktop.Action.APP_OPEN_FILE)) {
            Log.info("Supported: " + Desktop.Action.APP_OPEN_FILE);
            desktop.setOpenFileHandler((OpenFilesEvent event) -> {
                // Only the first file of an open request is opened, and an empty list is ignored.
                List<File> files = event.getFiles();
                if (files.isEmpty()) {
                    return;
                }
                OpenSnapshotAction.openSnapshot(this.context, files.get(0));
            });
        }
        if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            Log.info("Supported: " + Desktop.Action.APP_QUIT_HANDLER);
            desktop.setQuitHandler((QuitEvent e, QuitResponse response) -> {
                // The OS quit is cancelled and routed through the event manager's own quit action,
                // so the app's normal quit path decides whether to terminate.
                response.cancelQuit();
                ColumnSpec manager = this.context.getEventManager();
                manager.requestQuit(manager.getQuitAction());
            });
        }
    }

    /**
     * Returns true at once on non-Windows platforms. On Windows it checks TMP and then TEMP and
     * adds one line per problem: unset, not a directory, or not writable. If any line was
     * collected, it queues an error dialog and returns false. For example, an unset TMP with a
     * valid TEMP gives one line and a false result.
     */
    private static boolean checkTempDirs() {
        if (!Platform.current().isWindows()) {
            return true;
        }
        StringBuilder details = new StringBuilder();
        for (String tmp : new String[]{ "TMP", "TEMP" }) {
            // An absent variable becomes an empty string, so unset and empty values are reported
            // the same way.
            String tmpValue = StringUtils.nullToEmpty(System.getenv(tmp));
            if (tmpValue.isEmpty()) {
                details.append("Environment variable ");
                details.append(tmp);
                details.append(" is not set.\n");
            } else {
                File tmpDir = new File(tmpValue);
                if (!tmpDir.isDirectory()) {
                    details.append("Environment variable ");
                    details.append(tmp);
                    details.append(" does not point to an existing directory: ");
                    details.append(tmpValue);
                    details.append("\n");
                } else if (!FileUtils.isWritable(tmpDir)) {
                    details.append("No write access to the directory specified with environment variable ");
                    details.append(tmp);
                    details.append(": ");
                    details.append(tmpValue);
                    details.append("\n");
                }
            }
        }
        if (details.length() == 0) {
            return true;
        }
        String message = "Cannot start:\n" + details;
        String title = "Error - AlveRo Java Profiler 2024.9-b159";
        String[] options = { "Exit{x}" };
        int defaultOption = 2;
        EventDispatch.invokeLater(() -> {
            Dialogs.showOptionDialog(message, title, options, defaultOption, Dialogs.errorIcon());
        });
        return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked at run time, so the original exception propagates unchanged.
        // The RuntimeException return type lets callers write "throw sneakyThrow(e)" so the
        // compiler accepts the throw.
        throw (T) thrown;
    }
}
