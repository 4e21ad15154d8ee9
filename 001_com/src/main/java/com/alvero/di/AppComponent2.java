/*
 * Builds and exposes the application's main dependency graph as a Dagger subcomponent of the core
 * component. Callers get a graph from create or createWithArgs, then call start to launch it.
 * Later they end it through shutdown or dispatch, both of which go through the session-manager
 * binding. The getters return the bound services. The static factories also set two process-wide
 * values after the graph is built.
 */
package com.alvero.di;

import com.alvero.injection.ExitCode;
import com.alvero.clr.ClrProfilingController;
import com.alvero.uictrl.UiCtrlServer;
import com.alvero.eula.BrokerLicense;
import com.alvero.eula.EulaMarker;
import com.alvero.graph.GuidHolder;
import com.alvero.graph.SnapshotManager;
import com.alvero.core.snapshot.IntArrayPool;
import com.alvero.ide.IdeIntegration;
import com.alvero.jobs.JobQueue;
import com.alvero.license.LicenseCheckBase;
import com.alvero.license.LicenseStore;
import com.alvero.logging.LogPublisher;
import com.alvero.prefs.PreferenceStore;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.statistics.UsageStatistics;
import com.alvero.resource.ResourceLoader;
import com.alvero.timing.Clock;
import com.alvero.ui.EventManager;
import com.alvero.ui.FilterManager;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProjectLoader;
import com.alvero.ui.ValueFormatterSetup;
import com.alvero.ui.files.FileLocator;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ui.ProfilingConfig;
import com.alvero.ui.icon.IconLoader;
import com.alvero.ui.timers.TimerService;
import com.alvero.update.UpdateChecker;
import com.alvero.util2.ThreadAsserts;

import dagger.Subcomponent;

import org.jetbrains.annotations.NotNull;

@AppComponent2Annotations
@Subcomponent(modules = AppModule3.class)
public interface AppComponent2 {
    @NotNull
    MessageSink getTaskRunner();

    @NotNull
    EventManager getEventManager();

    @NotNull
    FileLocator getFileLocator();

    @NotNull
    GuidHolder getSnapshotStore();

    @NotNull
    UiCtrlServer getCacheManager();

    @NotNull
    AppSettings getAppSettings();

    @NotNull
    BrokerLicense getPropertyStore();

    @NotNull
    ClrProfilingController getClrRegistry();

    @NotNull
    CommandLineArgs getArgs();

    @NotNull
    AppComponent getCoreComponent();

    @NotNull
    EulaMarker getEulaManager();

    @NotNull
    FilterManager getFilterManager();

    @NotNull
    IconLoader getEnvironment();

    @NotNull
    IconSet getThreadPool();

    @NotNull
    IdeIntegration getHookManager();

    @NotNull
    LicenseCheckBase getLicenseManager();

    @NotNull
    LicenseStore getLicenseWebServices();

    @NotNull
    IntArrayPool getExportManager();

    @NotNull
    Clock getClock();

    @NotNull
    PreferenceStore getRegistry();

    @NotNull
    JobQueue getJobQueue();

    @NotNull
    ResourceLoader getHostInfo();

    @NotNull
    SaveManager getSaver();

    @NotNull
    ProfilingConfig getProfilingConfig();

    @NotNull
    ProjectLoader getProjectLoader();

    @NotNull
    Terminator getSessionManager();

    @NotNull
    SnapshotManager getSnapshotManager();

    /**
     * Alias for getSnapshotManager, so both names return the same scoped instance.
     */
    @NotNull
    default SnapshotManager getSessionRegistry() {
        return getSnapshotManager();
    }

    @NotNull
    LogPublisher getLogPublisher();

    @NotNull
    Launcher getShutdownHook();

    @NotNull
    UsageStatistics getAgentManager();

    @NotNull
    TimerService getTimerService();

    @NotNull
    UpdateChecker getAppRunner();

    /**
     * Flushes state through the session-manager binding but does not end the process.
     */
    default void shutdown() {
        getSessionManager().flushState();
    }

    /**
     * Returns this so a caller can write create(mode).start() in one expression.
     */
    default AppComponent2 start() {
        getShutdownHook().start();
        return this;
    }

    /**
     * Hands the exit code to the same session-manager instance that shutdown uses.
     */
    default void dispatch(@NotNull ExitCode exitCode) {
        getSessionManager().exit(exitCode);
    }

    /**
     * Same as createWithArgs with an empty argument array, so every option lookup falls back to
     * the environment.
     */
    @NotNull
    static AppComponent2 create(@NotNull RunMode mode) {
        AppComponent2 withArgs = createWithArgs(mode, new String[0]);
        return withArgs;
    }

    @NotNull
    static AppComponent2 createWithArgs(@NotNull RunMode mode, @NotNull String[] args) {
        AppComponent2 appComponent2;
        AppModule appModule = new AppModule(mode);
        // Arguments must be on the module before the component is built, because the argument
        // bindings read them from the module.
        appModule.setCommandLineArgs(args);
        // Builds the core component first and then the main subcomponent from it. Providers are
        // only wired here; no bound object is created until a getter is called.
        appComponent2 = AppComponents.builder().setConfig(appModule).build().getSubcomponentBuilder().build();
        // Process-wide flag, set from the run mode; only HEADLESS sets it true, so a later call
        // with another mode sets it back to false.
        ThreadAsserts.offEdtAllowed = mode == RunMode.HEADLESS;
        ValueFormatterSetup.initFieldPosition();
        return appComponent2;
    }

    /**
     * Obtained from the core component; each build call yields a separate graph over the same
     * core.
     */
    @Subcomponent.Builder
    interface SubcomponentBuilder {
        AppComponent2 build();
    }
}
