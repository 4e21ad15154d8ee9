/*
 * Starts the application. It first tries to hand the launch to a live instance found by
 * MarkerScanner, either by session search ID or, with reuse, by raising its window, and returns if
 * one answers. Otherwise, in UI mode, it starts autosave and the main window, and then reads the
 * EULA and license results. In UI mode it then goes on to desktop handlers, the Windows
 * temp-directory check, session and snapshot opening on the event thread, and temp-file cleanup.
 * Collaborators come from the ServiceComponent, and failed checks go through the AppExitHandler
 * from getRegistryImpl.
 */
package com.alvero.injection;

import com.alvero.actions.AboutPage;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.annotations.NotNull;
import com.alvero.uicontrol.MarkerScanner;
import com.alvero.uicontrol.UiControlClient;
import com.alvero.agent.session.AgentSession;
import com.alvero.websocket.AsyncUtil;
import com.alvero.ui.ActionManager;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.ProfileModelPanel;
import com.alvero.update.UpdateChecker;
import com.alvero.support.Dialogs;
import com.alvero.support.EventDispatch;
import com.alvero.support.FileUtils;
import com.alvero.support.Platform;
import com.alvero.support.SessionUtils;
import com.alvero.support.Strings;
import com.alvero.support.Utils;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.ag.log.Logger2;
import com.alvero.ProfilerConfig;
import com.alvero.allocation.TempFiles;
import com.alvero.ProfilerThreadGroup;

import lombok.Lombok;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

public final class AppLauncher {
    private final @NotNull ServiceComponent component;

    public AppLauncher(@NotNull ServiceComponent component) {
        this.component = component;
    }

    public @NotNull ServiceComponent getComponent() {
        return component;
    }

    /**
     * Logging is set up before anything logs, and any uncaught error in a ProfilerThreadGroup
     * thread is shown in an error dialog.
     */
    public void start() {
        Bootstrap2.initialize();
        AsyncUtil.installLogger();
        ProfilerThreadGroup.getInstance().setUncaughtHandler((t, e) -> SwingUtils2.showError(e));

        AppComponent ui = component.getAppComponent();

        LaunchArguments launchArgs = component.getLaunchArguments();
        // getSessionSearchId must not be null, and an empty string means no search; the same value
        // is read again later on the event thread.
        String targetSession = launchArgs.getSessionSearchId();

        if (!targetSession.isEmpty()) {
            Logger2.info("Search for running instance; ID=" + targetSession);
            MarkerScanner markerScanner = new MarkerScanner(".yjp_ui_20161012_");
            // The first live client that accepts the search ID and the file to open ends this
            // launch with ExitCode.OK. If none does, startup carries on, and the reuse check below
            // still runs.
            for (UiControlClient appClient : Utils.getOrThrow(markerScanner.findLiveClients())) {
                if (appClient.connect(targetSession, launchArgs.getOpenFile())) {
                    Logger2.info("Found running instance; port=" + appClient.getPort());
                    component.handleEvent(ExitCode.OK);
                    return;
                }
            }
            Logger2.info("No running instances were found. Start new one.");
        }

        // With reuse set, the first live instance whose activateWindow returns true ends this
        // launch, even after a failed session search.
        if (launchArgs.isReuse()) {
            Logger2.info("Reuse running instance");
            MarkerScanner markerScanner = new MarkerScanner(".yjp_ui_20161012_");
            for (UiControlClient appClient : Utils.getOrThrow(markerScanner.findLiveClients())) {
                if (appClient.activateWindow()) {
                    Logger2.info("Found running instance; port=" + appClient.getPort());
                    component.handleEvent(ExitCode.OK);
                    return;
                }
            }
            Logger2.info("No running instances were found. Start new one.");
        }

        ui.getRouter().initScale();

        // The mode decides what runs. UI starts the minute-based autosave and sets the static
        // ProfileModelPanel.instance to the main window.
        UiMode mode = component.getAppComponent().getSettings();
        if (mode == UiMode.UI) {
            ui.getSaver().startAutoSave();

            ProfileModelPanel.instance = component.getMainWindow();
        }

        // The EULA request starts before the frame is queued for display, and its answer is read
        // only after ActionManager is installed.
        Future<Boolean> eulaFuture = component.getEulaManager().requestEula();

        if (mode == UiMode.UI) {
            ActionManager.install(component.getRegistry());

            EventQueue.invokeLater(() -> component.getMainWindow().getFrame().setVisible(true));
        }

        AppExitHandler exitHandler = component.getRegistryImpl();

        // A rejected EULA or a failed license ends startup here. With the default
        // AppExitHandler.exit, System.exit does not return, so the later steps never run.
        if (!Utils.getOrThrow(eulaFuture)) {
            exitHandler.exit(ExitCode.EULA_REJECTED);
        }

        if (!Utils.getOrThrow(component.getLicenseManager().checkLicense())) {
            exitHandler.exit(ExitCode.BAD_LICENSE);
        }

        // Headless mode stops here, so the desktop handlers, the temp-dir check, session opening,
        // the UI control server and temp cleanup are all skipped.
        if (mode == UiMode.HEADLESS) {
            return;
        }

        registerDesktopHandlers();

        // On Windows one executor task sleeps for Integer.MAX_VALUE milliseconds, about 24.8 days.
        // An interrupt is rethrown unchecked through Lombok.sneakyThrow.
        if (ProfilerConfig.isWindows) {
            TaskExecutor.executeOnce(() -> {
                try {
                    Thread.sleep(Integer.MAX_VALUE);
                } catch (InterruptedException e) {
                    throw Lombok.sneakyThrow(e);
                }
            });
        }

        if (!checkTempDirs()) {
            exitHandler.exit(ExitCode.INVALID_WINDOWS_TMP_DIR);
        }

        // Runs later on the event thread, in this order: session, snapshot, IDE config check,
        // update check. A session already in the registry is attached; otherwise openSession is
        // asked to open it by ID.
        EventQueue.invokeLater(() -> {
            if (!targetSession.isEmpty()) {
                AgentSession session = SessionUtils.findSession(null, component.getSessionRegistry(), targetSession);
                if (session != null) {
                    SessionUtils.attachSession(component, session);
                } else {
                    component.getSessionOpener().openSession(targetSession);
                }
            }
            String filePath = launchArgs.getOpenFile();
            if (filePath != null) {
                OpenSnapshotAction.openSnapshot(component, new File(filePath).getAbsoluteFile());
            }
            component.getIdeNavigator().verifyConfig();
            new UpdateChecker(component).check();
        });

        // Asked for only to create it: other instances reach it through its marker file.
        component.getUiControlServer();

        TaskExecutor.executeOnce(TempFiles::cleanupOrphanedTempFiles);
    }

    /**
     * Registers each of the About, Open File and Quit handlers only if the desktop supports that
     * action, and logs each one. Without Desktop support it does nothing.
     */
    private void registerDesktopHandlers() {
        if (!Desktop.isDesktopSupported()) {
            return;
        }
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
            Logger2.info("Supported: " + Desktop.Action.APP_ABOUT);
            desktop.setAboutHandler((AboutEvent e) -> new AboutPage(component).openAboutDialog());
        }
        if (desktop.isSupported(Desktop.Action.APP_OPEN_FILE)) {
            Logger2.info("Supported: " + Desktop.Action.APP_OPEN_FILE);
            desktop.setOpenFileHandler((OpenFilesEvent e) -> {
                List<File> files = e.getFiles();
                // Only the first file of a multi-file open event is opened, and an empty list is
                // ignored.
                if (files.isEmpty()) {
                    return;
                }
                OpenSnapshotAction.openSnapshot(component, files.getFirst());
            });
        }
        if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            Logger2.info("Supported: " + Desktop.Action.APP_QUIT_HANDLER);
            desktop.setQuitHandler((QuitEvent event, QuitResponse quitResponse) -> {
                // The system quit is cancelled, so quitting goes through the main window's
                // requestExit instead.
                quitResponse.cancelQuit();
                ProfileModelPanel mainWindow = component.getMainWindow();
                mainWindow.requestExit(mainWindow.getFrame());
            });
        }
    }

    /**
     * Returns true when not on Windows. On Windows, TMP and TEMP are each checked for being set,
     * being a directory and being writable, with one line added per failure; for example, TMP
     * unset and TEMP pointing to a missing folder give two lines. Any failure shows an error
     * dialog with a single Exit button and returns false.
     */
    private static boolean checkTempDirs() {
        if (!Platform.getCurrent().isWindows()) {
            return true;
        }
        StringBuilder error = new StringBuilder();
        for (String tmpNameVariable : new String[]{"TMP", "TEMP"}) {
            String value = Strings.nullToEmpty(System.getenv(tmpNameVariable));
            if (value.isEmpty()) {
                error.append("Environment variable ").append(tmpNameVariable)
                        .append(" is not set.\n");
            } else {
                File dir = new File(value);
                if (!dir.isDirectory()) {
                    error.append("Environment variable ").append(tmpNameVariable)
                            .append(" does not point to an existing directory: ").append(value)
                            .append("\n");
                } else if (!FileUtils.canWrite(dir)) {
                    error.append("No write access to the directory specified with environment variable ")
                            .append(tmpNameVariable).append(": ").append(value).append("\n");
                }
            }
        }
        if (!error.isEmpty()) {
            EventDispatch.runOnEdtOrNow(() ->
                    Dialogs.showDialog("Cannot start:\n" + error, "Error - Acme Tracer 2026.3.171", new String[]{"Exit{x}"}, 2, Dialogs.errorIcon()));
            return false;
        }
        return true;
    }
}
