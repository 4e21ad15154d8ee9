/*
 * Wires application-wide services into a Dagger graph: each static provider builds one object from
 * bindings that Dagger resolves from its own parameters, so the order of construction follows
 * those dependencies, not the order of the methods. The EULA, license-check and usage-statistics
 * providers pick their implementation from RunMode, with HEADLESS getting a non-interactive
 * variant. PreferenceStore, MessageSink, SaveManager and Disposer are shared by many providers,
 * and several constructors receive the whole AppComponent2 instead of single dependencies. Two
 * providers also store their result in a static field as a side effect.
 */
package com.alvero.di;

import com.alvero.resource.ResourceLoader;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.scheduling.Scheduler;
import com.alvero.util.StringUtil;
import com.alvero.support.FileLogger;
import com.alvero.ui.FilterManager;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProjectContext;
import com.alvero.ui.actions.factory.ActionFactory;
import com.alvero.ui.registry.ActionRegistry;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ui.common.ColumnSpec;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.graph.SnapshotManager;
import com.alvero.core.snapshot.IntArrayPool;
import com.alvero.eula.BrokerLicense;
import com.alvero.eula.EulaMarker;
import com.alvero.eula.InteractiveEula;
import com.alvero.eula.RejectingEula;
import com.alvero.graph.GuidHolder;
import com.alvero.ide.IdeIntegration;
import com.alvero.license.ActivationFileTask;
import com.alvero.license.LicenseActivator;
import com.alvero.license.LicenseCheckBase;
import com.alvero.license.LicenseStore;
import com.alvero.statistics.UsageStatistics;
import com.alvero.statistics.HeadlessStatistics;
import com.alvero.statistics.UsageStatisticsConsent;
import com.alvero.uictrl.UiCtrlServer;
import com.alvero.update.UpdateChecker;
import com.alvero.clr.ClrProfilingController;
import com.alvero.events.EventLog;
import com.alvero.prefs.PreferenceStore;
import com.alvero.config.DirectoryStore;
import com.alvero.di.PathQualifier.PathType;

import dagger.Provides;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * All providers are static, so Dagger calls them without creating an instance of this abstract
 * class.
 */
@dagger.Module
public abstract class AppModule3 {

    @ProfilerScope
    @NotNull
    @Provides
    static GuidHolder provideAppGuid(@NotNull PreferenceStore preferenceStore) {
        // The empty default makes a missing key and a stored empty string take the same path, and
        // both lead to generating a new id.
        String guid = preferenceStore.getString("app-guid", "");
        if (guid.isEmpty()) {
            // The generated 20-character string is written back before returning, so a later read
            // finds it: the first run stores a new id, and each later run returns the stored one
            // unchanged.
            guid = StringUtil.randomString(20);
            preferenceStore.setString("app-guid", guid);
        }
        return new GuidHolder(guid);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static MessageSink provideProjectStore(@NotNull ProjectContext projectContext) {
        // The project context is the only input here, so the sink is built after ProjectContext
        // and, through it, after the static publication in provideProjectContext.
        return new MessageSink(projectContext);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static TaskExecutor provideTaskExecutor() {
        return new TaskExecutor();
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static AppSettings provideAppSettings(@NotNull PreferenceStore preferenceStore) {
        // Settings read from the same PreferenceStore as the GUID and the other providers, so
        // changes made through one are visible to the others.
        return new AppSettings(preferenceStore);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static EulaMarker provideRuntimeAdapter(@NotNull RunMode runMode,
                                                   @PathQualifier(type = PathType.APP_HOME) @NotNull File yjpHome,
                                                   @NotNull ResourceLoader imageRepo) {
        // Only HEADLESS selects RejectingEula, which gets just the APP_HOME directory; every other
        // run mode gets InteractiveEula, which also needs the resource loader.
        return
            runMode == RunMode.HEADLESS ? new RejectingEula(yjpHome) :
                new InteractiveEula(yjpHome, imageRepo);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static IntArrayPool provideStatsCollector() {
        return new IntArrayPool();
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static BrokerLicense provideFileStore(@PathQualifier(type = PathType.APP_HOME) @NotNull File fileStore2, @NotNull ResourceLoader resourceLoader) {
        // Like the EULA marker, this object is rooted at the APP_HOME directory, which is the File
        // bound under that PathQualifier.
        return new BrokerLicense(fileStore2, resourceLoader);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static CommandLineArgs provideCommandLine(@PathQualifier(type = PathType.COMMAND_LINE_ARGS) @NotNull String[] args) {
        // Wraps the String array bound under the COMMAND_LINE_ARGS qualifier; IdeIntegration and
        // ClrProfilingController read arguments through this object.
        return new CommandLineArgs(args);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static FilterManager provideFilterManager(@NotNull XmlConfigStore xmlConfigStore, @NotNull SaveManager saveManager) {
        // FilterManager persists through the XmlConfigStore and SaveManager it is given;
        // AgentController depends on it further down.
        return new FilterManager(xmlConfigStore, saveManager);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static IdeIntegration provideSessionHolder(@NotNull AppComponent2 appComponent,
                                                      @NotNull CommandLineArgs commandLineArgs) {
        // The component and the parsed command line are passed together, so the constructor can
        // reach both argument values and the rest of the graph.
        return  new IdeIntegration(appComponent, commandLineArgs);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static LicenseCheckBase provideProfilerSession(@NotNull RunMode runMode,
                                                          @PathQualifier(type = PathType.APP_HOME) @NotNull File yjpHomeDirFile,
                                                          @NotNull ProjectContext projectContext,
                                                          @NotNull MessageSink messageSink,
                                                          @NotNull PreferenceStore preferenceStore,
                                                          @NotNull Disposer disposer,
                                                          @NotNull EventLog eventLog,
                                                          @NotNull IconSet iconSet,
                                                          @NotNull LicenseStore licenseStore) {
        // HEADLESS builds ActivationFileTask from only the home directory, disposer and license
        // store, and any other mode builds LicenseActivator with the UI-related dependencies.
        // Dagger must still be able to provide every parameter in both cases, so removing a
        // binding used only by the interactive branch breaks the headless graph as well.
        return
            runMode == RunMode.HEADLESS?
                new ActivationFileTask(yjpHomeDirFile, disposer, licenseStore):
                new LicenseActivator(yjpHomeDirFile, projectContext, messageSink, preferenceStore, disposer, eventLog,
                                     iconSet, licenseStore);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static LicenseStore provideLicenseWebServices(@NotNull AppSettings appSettings) {
        // LicenseStore depends only on AppSettings; both license-check variants above receive this
        // same store.
        return new LicenseStore(appSettings);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static ProjectContext provideProjectContext(@NotNull AppComponent2 appComponent) {
        ProjectContext projectContext = new ProjectContext(appComponent);
        // also published as the shared static instance
        ColumnSpec.projectContext = projectContext;
        return projectContext;
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static DirectoryStore provideConfigStore(@PathQualifier(type = PathType.CONFIG_DIR) @NotNull File configDir,
                                                    @NotNull SaveManager saveManager) {
        // Backed by the CONFIG_DIR directory, the same File that usage statistics receive, with
        // saving routed through the shared SaveManager.
        return new DirectoryStore(configDir, saveManager);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static Launcher provideDataStore(@NotNull AppComponent2 appComponent) {
        return new Launcher(appComponent);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static SnapshotManager provideSnapshotReader(@NotNull AppComponent2 appComponent) {
        // SnapshotManager gets the whole component and is later handed to AgentController.
        return new SnapshotManager(appComponent);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static FileLogger provideFileLogger(@NotNull XmlConfigStore xmlConfigStore,
                                               @NotNull SaveManager saveManager,
                                               @NotNull ResourceLoader resourceLoader) {
        // Takes the same XmlConfigStore and SaveManager pair as FilterManager and AgentController,
        // plus the resource loader.
        return new FileLogger(xmlConfigStore, saveManager, resourceLoader);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static Terminator provideEventSink(@NotNull AppComponent2 appComponent) {
        // The binding is declared as Terminator but the object is an AppShutdown, and
        // UpdateChecker and ClrProfilingController receive it only through the Terminator type.
        return new AppShutdown(appComponent);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static Scheduler provideReportBuilder(@NotNull AppComponent2 appComponent) {
        // Scheduler, like several other objects here, receives the component itself and not
        // individual dependencies.
        return new Scheduler(appComponent);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static com.alvero.graph.AgentController provideAgentController(@NotNull FilterManager filterManager,
                                                                           @NotNull SnapshotManager snapshotManager2,
                                                                           @NotNull LicenseCheckBase licenseCheckBase,
                                                                           @NotNull MessageSink messageSink,
                                                                           @NotNull XmlConfigStore xmlConfigStore,
                                                                           @NotNull SaveManager saveManager,
                                                                           @NotNull Disposer disposer) {
        // Building AgentController forces FilterManager, SnapshotManager and the
        // run-mode-dependent LicenseCheckBase from this module to be created first.
        return new com.alvero.graph.AgentController(filterManager, snapshotManager2, licenseCheckBase, messageSink,
                                                     xmlConfigStore, saveManager, disposer);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static ActionRegistry provideSettingsController(@NotNull ActionFactory actionFactory,
                                                           @NotNull IconSet iconSet,
                                                           @NotNull PreferenceStore preferenceStore,
                                                           @NotNull TaskExecutor taskExecutor) {
        // The same TaskExecutor binding from provideTaskExecutor is passed in, together with the
        // action factory, icons and preferences.
        return new ActionRegistry(actionFactory, iconSet, preferenceStore, taskExecutor);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static UiCtrlServer provideNetworkClient(@NotNull AppComponent2 appComponent) {
        // The control server gets the whole component rather than a fixed set of services.
        return new UiCtrlServer(appComponent);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static UpdateChecker provideProbeRegistry(@NotNull Terminator terminator,
                                                     @NotNull PreferenceStore preferenceStore,
                                                     @NotNull MessageSink messageSink,
                                                     @NotNull EventLog eventLog,
                                                     @NotNull AppSettings appSettings) {
        // UpdateChecker combines the Terminator binding (the AppShutdown above) with preferences,
        // messaging, the event log and AppSettings.
        return new UpdateChecker(terminator, preferenceStore, messageSink, eventLog, appSettings);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static ClrProfilingController provideInstrumentation(@NotNull PreferenceStore preferenceStore,
                                                            @NotNull Terminator terminator2,
                                                            @NotNull Disposer disposer,
                                                            @NotNull CommandLineArgs commandLineArgs,
                                                            @NotNull MessageSink messageSink) {
        // Receives both the parsed command line and the Terminator, alongside the shared
        // PreferenceStore, Disposer and MessageSink.
        return new ClrProfilingController(preferenceStore, terminator2, disposer, commandLineArgs, messageSink);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static UsageStatistics provideMonitor(@NotNull RunMode runMode,
                                                 @NotNull MessageSink messageSink,
                                                 @NotNull PreferenceStore preferenceStore,
                                                 @NotNull EventLog eventLog,
                                                 @PathQualifier(type = PathType.CONFIG_DIR) @NotNull File configDir,
                                                 @NotNull SaveManager saveManager,
                                                 @NotNull Disposer disposer,
                                                 @NotNull AppSettings appSettings) {
        // HEADLESS builds HeadlessStatistics without a message sink or event log, while any other
        // mode builds UsageStatisticsConsent, which takes both.
        UsageStatistics statistics = runMode == RunMode.HEADLESS?
            new HeadlessStatistics(configDir, saveManager, disposer, preferenceStore, appSettings) :
            new UsageStatisticsConsent(configDir, saveManager, disposer, messageSink, preferenceStore, eventLog, appSettings);
        // As with ColumnSpec, the static field is set only when this provider runs, so
        // UsageStatistics.instance refers to this object only after Dagger has created it.
        UsageStatistics.instance = statistics;
        return statistics;
    }
}
