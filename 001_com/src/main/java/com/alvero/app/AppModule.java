/*
 * Declares how Dagger builds the profiler's shared services. Each provider is marked
 * @ProfilerScope, so one component reuses a single instance of each. Most providers just pass
 * their injected dependencies to a constructor. Several branch on RunMode, choosing a headless
 * variant for HEADLESS and a desktop or local one otherwise. Two providers also publish their
 * result to static fields, and the app GUID is stored in PrefStore so later lookups reuse it.
 */
package com.alvero.app;

import com.alvero.agent.Agent;
import com.alvero.agent.HeadlessAgent;
import com.alvero.agent.LocalAgent;
import com.alvero.annotations.NotNull;
import com.alvero.clr.ClrProbe;
import com.alvero.p.ActivationManager;
import com.alvero.control.DefaultProfilerControl;
import com.alvero.control.HeadlessProfilerControl;
import com.alvero.control.ProfilerControl;
import com.alvero.files.ConfigFiles;
import com.alvero.ide.IdeIntegration;
import com.alvero.logging.LogSink;
import com.alvero.params.ConfigParams;
import com.alvero.prefs.PrefStore;
import com.alvero.scheduling.Scheduler;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.agent.session.AgentSession;
import com.alvero.snapshot.AppGuid;
import com.alvero.snapshot.index.TypeIndex;
import com.alvero.storage.AppHomeStorage;
import com.alvero.storage.DesktopStorage;
import com.alvero.storage.HeadlessStorage;
import com.alvero.storage.Storage;
import com.alvero.time.Clock;
import com.alvero.transport.Transport;
import com.alvero.ui.Engine;
import com.alvero.ui.FilterManager;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.SetStore;
import com.alvero.ui.config.ConfigCache;
import com.alvero.ui.probes.source.ProbeSource;
import com.alvero.ui.probeset.ProbeSet;
import com.alvero.ui.profiler.Profiler;
import com.alvero.snapshots.SnapshotStore;
import com.alvero.ui.util.EngineHolder;
import com.alvero.ui.util.Helper;
import com.alvero.update.UpdateChecker;
import com.alvero.util.StringUtil;
import com.alvero.util2.log.Log;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

@Module
public abstract class AppModule {

    @ProfilerScope
    @Provides
    @NotNull
    static AppGuid provideAppGuid(@NotNull PrefStore prefStore) {
        // Because the default is empty, a missing key and a stored empty string are treated alike:
        // both lead to a new GUID.
        String guid = prefStore.getString("app-guid", "");
        // generate and remember a GUID on first use
        if (guid.isEmpty()) {
            // Example: on a first run with no "app-guid" entry, a 20-character random string is
            // made, saved and wrapped. A later lookup reads that same string back instead of
            // generating a new one.
            guid = StringUtil.randomString(20);
            prefStore.putString("app-guid", guid);
        }
        return new AppGuid(guid);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static com.alvero.ui.profiler.Profiler provideEngine(@NotNull Engine engine, @NotNull RunMode runMode) {
        return new Profiler(engine, runMode);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static Helper provideHelper() {
        return new Helper();
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static AppSettings provideAppSettings(@NotNull PrefStore prefStore) {
        // AppSettings reads the same PrefStore as the GUID provider. It also feeds
        // ActivationManager, UpdateChecker and both agent variants.
        return new AppSettings(prefStore);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static Storage provideStorage(@NotNull RunMode runMode,
                                         @ConfParam(ConfParam.Kind.APP_HOME) @NotNull File appHome,
                                         @NotNull ConfigParams paramsFactory) {
        // Headless mode gets storage built from the app home alone. Every other RunMode value, not
        // just a desktop one, falls to DesktopStorage, which also takes ConfigParams.
        return runMode == RunMode.HEADLESS ? new HeadlessStorage(appHome) : new DesktopStorage(appHome, paramsFactory);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static TypeIndex provideTypeIndex() {
        return new TypeIndex();
    }


    @ProfilerScope
    @Provides
    @NotNull
    public static AppHomeStorage provideAppHomeStorage(
            @ConfParam(ConfParam.Kind.APP_HOME) @NotNull File appHome,
            @NotNull ConfigParams paramsFactory
    ) {
        // This is provided in addition to Storage, so the same APP_HOME directory backs two
        // separately built objects.
        return new AppHomeStorage(appHome, paramsFactory);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static CommandLineArgs provideCommandLineArgs(@ConfParam(ConfParam.Kind.COMMAND_LINE_ARGS) @NotNull String[] args) {
        // Wraps the raw argument array once per component. The array must be bound under the
        // COMMAND_LINE_ARGS qualifier.
        return new CommandLineArgs(args);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static FilterManager provideFilterManager(@NotNull Repository repository, @NotNull ConfigStore store) {
        return new FilterManager(repository, store);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static IdeIntegration provideHub(@NotNull Session session, @NotNull CommandLineArgs cli) {
        return new IdeIntegration(session, cli);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static ProfilerControl provideProfilerControl(@NotNull RunMode runMode,
                                                         @ConfParam(ConfParam.Kind.APP_HOME) @NotNull File appHome,
                                                         @NotNull Engine engine, @NotNull Profiler profiler,
                                                         @NotNull PrefStore prefStore, @NotNull Log log,
                                                         @NotNull Transport transport,
                                                         @NotNull ProfilingSettings settings,
                                                         @NotNull ActivationManager activationManager) {
        // Dagger resolves every parameter before this runs. So headless mode still builds Engine,
        // Profiler, PrefStore, Transport and ProfilingSettings, even though
        // HeadlessProfilerControl uses only appHome, log and activationManager.
        return runMode == RunMode.HEADLESS ? new HeadlessProfilerControl(appHome, log, activationManager) : new DefaultProfilerControl(appHome, engine, profiler, prefStore, log, transport, settings, activationManager);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static ActivationManager provideLicenseWebServices(@NotNull AppSettings appSettings) {
        return new ActivationManager(appSettings);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static Engine provideEngineInstance(@NotNull Session session) {
        Engine engine = new Engine(session);
        // The static holder is set only here, when Dagger builds the Engine. Code that reads
        // EngineHolder.instance before then sees whatever it held earlier.
        EngineHolder.instance = engine;
        return engine;
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static ConfigFiles provideConfigFiles(@ConfParam(ConfParam.Kind.CONFIG_DIR) @NotNull File configDir,
                                                 @NotNull ConfigStore store) {
        return new ConfigFiles(configDir, store);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static Notifier provideNotifier(@NotNull Session session) {
        return new Notifier(session);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static SnapshotStore provideTaskRunner(@NotNull Session session) {
        return new SnapshotStore(session);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static SetStore provideCollector(@NotNull Repository repository,
                                            @NotNull ConfigStore configStore, @NotNull ConfigParams paramsFactory) {
        return new SetStore(repository, configStore, paramsFactory);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static SettingsStore provideSettingsStore(@NotNull Session session) {
        // Callers get the SettingsStore type. The concrete DefaultSettingsStore is fixed here and
        // needs only the Session.
        return new DefaultSettingsStore(session);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static AgentSession provideAgentSession(@NotNull FilterManager chief,
                                                   @NotNull SnapshotStore snapshotRunner,
                                                   @NotNull ProfilerControl profilerControl,
                                                   @NotNull com.alvero.ui.profiler.Profiler profiler,
                                                   @NotNull Repository repository, @NotNull Scheduler scheduler,
                                                   @NotNull ConfigStore configStore, @NotNull Log log) {
        // This pulls in FilterManager, SnapshotStore, ProfilerControl and Scheduler. Requesting
        // AgentSession therefore forces all of those, and through ProfilerControl the Engine, to
        // be built first.
        return new AgentSession(chief, snapshotRunner, profilerControl, profiler, repository, scheduler, configStore, log);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static LogSink provideLogSink(@NotNull Session session) {
        return new LogSink(session);
    }


    @ProfilerScope
    @Provides
    @NotNull
    public static Agent provideAgent(@NotNull RunMode runMode,
                                     @NotNull com.alvero.ui.profiler.Profiler profiler,
                                     @NotNull PrefStore prefStore,
                                     @NotNull Transport transport,
                                     @ConfParam(ConfParam.Kind.CONFIG_DIR) @NotNull File configDir,
                                     @NotNull ConfigStore store,
                                     @NotNull Log log,
                                     @NotNull AppSettings appSettings) {
        // Headless mode builds an agent without the Profiler or Transport; other modes get
        // LocalAgent with both. Both branches share configDir, store, log, prefStore and
        // appSettings.
        Agent agent = runMode == RunMode.HEADLESS
                ? new HeadlessAgent(configDir, store, log, prefStore, appSettings)
                : new LocalAgent(configDir, store, log, profiler, prefStore, transport, appSettings);
        // The agent is published to the static Agent.instance before returning, so static callers
        // see it only after Dagger has built it.
        Agent.instance = agent;
        return agent;
    }


    @ProfilerScope
    @Provides
    @NotNull
    public static ProbeSet provideProbeSet(@NotNull ProbeSource source,
                                           @NotNull ProfilingSettings profilingSettings,
                                           @NotNull PrefStore prefStore,
                                           @NotNull Helper helper) {
        // Takes the Helper from provideHelper, so all ProbeSet users share the component's one
        // Helper.
        return new ProbeSet(source, profilingSettings, prefStore, helper);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static Clock provideClock(@NotNull Session session) {
        return new Clock(session);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static UpdateChecker provideRecorder(@NotNull SettingsStore settingsStore,
                                                @NotNull PrefStore prefStore,
                                                @NotNull com.alvero.ui.profiler.Profiler profiler,
                                                @NotNull Transport transport,
                                                @NotNull AppSettings appSettings) {
        // UpdateChecker depends on SettingsStore, so building it also builds DefaultSettingsStore.
        return new UpdateChecker(settingsStore, prefStore, profiler, transport, appSettings);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static ClrProbe provideClrProbe(@NotNull PrefStore prefStore, @NotNull SettingsStore settingsStore,
                                           @NotNull Log log, @NotNull CommandLineArgs cli,
                                           @NotNull com.alvero.ui.profiler.Profiler profiler) {
        // Needs CommandLineArgs, so the COMMAND_LINE_ARGS array must be bound in the component.
        return new ClrProbe(prefStore, settingsStore, log, cli, profiler);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static Scheduler provideScheduler(@NotNull ScheduledExecutorService scheduledExecutorService,
                                             @NotNull Log log) {
        // Tasks run on the injected ScheduledExecutorService; this module does not create that
        // executor.
        return new Scheduler(scheduledExecutorService, log);
    }

    @ProfilerScope
    @Provides
    @NotNull
    public static ConfigCache provideConfigCache(@ConfParam(ConfParam.Kind.CONFIG_DIR) @NotNull File configDir, @NotNull ConfigStore store) {
        // Shares CONFIG_DIR and ConfigStore with ConfigFiles and the agent providers. Each builds
        // its own object over the same directory.
        return new ConfigCache(configDir, store);
    }
}
