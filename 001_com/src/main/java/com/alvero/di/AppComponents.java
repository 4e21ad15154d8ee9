/*
 * Dagger-generated wiring for a core component and the two subcomponents built from it. The
 * builder takes an AppModule and produces CoreComponentImpl, which holds providers for the shared
 * services. The core then hands out builders for AppComponentImpl, the main graph, and
 * MonitorComponentImpl. Both subcomponents read the core's provider fields directly, so
 * core-scoped objects are shared between them. Most bindings are wrapped in DoubleCheck, which
 * creates one instance per component on the first get. Each initialize method must assign a
 * provider before any later provider that takes it as a dependency.
 */
package com.alvero.di;

import com.alvero.clr.ClrProfilingController;
import com.alvero.uictrl.UiCtrlServer;
import com.alvero.eula.BrokerLicense;
import com.alvero.eula.EulaMarker;
import com.alvero.eula.InteractiveEula;
import com.alvero.eula.InteractiveEulaFactory;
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
import com.alvero.ui.files.FileLocator;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ui.ProfilingConfig;
import com.alvero.ui.resources.config.ConfigLoader;
import com.alvero.ui.icon.IconLoader;
import com.alvero.ui.timers.TimerService;
import com.alvero.update.UpdateChecker;
import com.alvero.youmonitor.RepositoryManager;
import com.alvero.youmonitor.core.Manager;
import com.alvero.youmonitor.core.MonitorLauncher;
import com.alvero.youmonitor.trend.TrendStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.io.File;

@DaggerGenerated
public final class AppComponents {

    /**
     * Not instantiable; builder is the only entry point.
     */
    private AppComponents() {
    }

    /**
     * Returns a new builder on each call, so separate calls produce independent core components.
     */
    public static AppComponent.ComponentBuilder builder() {
        return new ComponentBuilder();
    }

    /**
     * Collects the single required module before build.
     */
    private static final class ComponentBuilder implements AppComponent.ComponentBuilder {
        private AppModule confModule;

        private ComponentBuilder() {
        }

        public ComponentBuilder setConfModule(AppModule confModule) {
            // Rejects null at once instead of waiting until build.
            this.confModule = Preconditions.checkNotNull(confModule);
            return this;
        }

        @Override
        public AppComponent build() {
            // Fails with IllegalStateException when setConfig or setConfModule was never called.
            Preconditions.checkBuilderRequirement(this.confModule, AppModule.class);
            // Each build creates a new core graph that holds a reference to the given module
            // rather than a copy.
            return new CoreComponentImpl(this.confModule);
        }

        @Override
        public AppComponent.ComponentBuilder setConfig(AppModule appModule) {
            // Interface-facing alias that stores the module through the same null check.
            return setConfModule(appModule);
        }
    }

    /**
     * Main application graph; its scoped instances live as long as this object.
     */
    private static final class AppComponentImpl implements AppComponent2 {
        private final CoreComponentImpl coreComponentImpl;
        /**
         * Self-reference so InstanceFactory can hand the whole component to factories that need
         * it.
         */
        private final AppComponentImpl appComponentImpl = this;
        private Provider<AppComponent2> appComponentProvider;
        private Provider<EventManager> eventManagerProvider;
        private Provider<MessageSink> taskRunnerProvider;
        private Provider<FileLocator> fileLocatorProvider;
        private Provider<GuidHolder> snapshotStoreProvider;
        private Provider<UiCtrlServer> cacheManagerProvider;
        private Provider<AppSettings> provideAppSettingsProvider;
        private Provider<BrokerLicense> propertyStoreProvider;
        private Provider<Terminator> sessionManagerProvider;
        private Provider<CommandLineArgs> argsProvider;
        private Provider<ClrProfilingController> clrRegistryProvider;
        private Provider<EulaMarker> provideEulaManagerProvider;
        private Provider<FilterManager> provideFilterManagerProvider;
        private Provider<IdeIntegration> hookManagerProvider;
        private Provider<LicenseStore> provideLicenseWebServicesProvider;
        private Provider<LicenseCheckBase> provideLicenseManagerProvider;
        private Provider<IntArrayPool> exportManagerProvider;
        private Provider<JobQueue> jobQueueProvider;
        private Provider<ProfilingConfig> profilingConfigProvider;
        private Provider<ProjectLoader> projectLoaderProvider;
        private Provider<SnapshotManager> snapshotManagerProvider;
        private Provider<LogPublisher> logPublisherProvider;
        private Provider<Launcher> shutdownHookProvider;
        private Provider<UsageStatistics> agentManagerProvider;
        private Provider<TimerService> timerServiceProvider;
        private Provider<UpdateChecker> appRunnerProvider;

        /**
         * The core is fully initialized before any subcomponent builder exists, so every core
         * provider field read below is already set.
         */
        private AppComponentImpl(CoreComponentImpl coreComponentImpl) {
            this.coreComponentImpl = coreComponentImpl;
            // Must run before initialize2, which reads sessionManagerProvider, taskRunnerProvider
            // and provideAppSettingsProvider, all assigned here.
            initialize();
            initialize2();
        }

        private void initialize() {
            // Wraps the component itself. Nothing calls get during initialize, so factories that
            // receive it only use the component after construction has finished.
            appComponentProvider = InstanceFactory.create(appComponentImpl);
            // DoubleCheck caches the first created instance and returns it on every later get,
            // with thread-safe double-checked creation.
            eventManagerProvider = DoubleCheck.provider(EventManagerFactory.create(appComponentProvider));
            // Must follow the event manager line, because the task-runner factory captures
            // eventManagerProvider and would receive null if the two were swapped.
            taskRunnerProvider = DoubleCheck.provider(TaskRunnerFactory.create(eventManagerProvider));
            fileLocatorProvider = DoubleCheck.provider(FileLocatorFactory.create());
            // Depends on the core registry, so this instance and the app settings below share one
            // PreferenceStore.
            snapshotStoreProvider = DoubleCheck.provider(SnapshotStoreFactory.create(coreComponentImpl.provideRegistryProvider));
            cacheManagerProvider = DoubleCheck.provider(SettingsFactory.create(appComponentProvider));
            provideAppSettingsProvider = DoubleCheck.provider(AppSettingsFactory.create(coreComponentImpl.provideRegistryProvider));
            // App home and host info come from the core; app home is unscoped there and is read
            // from the module on each get.
            propertyStoreProvider = DoubleCheck.provider(PropertyStoreFactory.create(coreComponentImpl.getAppHomeProvider,
                    coreComponentImpl.hostInfoProvider));
            // Assigned before the CLR registry and app runner bindings, which take it as a
            // dependency.
            sessionManagerProvider = DoubleCheck.provider(SessionManagerFactory.create(appComponentProvider));
            // Wraps the raw array provider from the core into one cached CommandLineArgs per
            // component.
            argsProvider = DoubleCheck.provider(ArgsFactory.create(coreComponentImpl.argsArrayProvider));
            // Five dependencies: core registry and disposer, plus this component's session
            // manager, parsed arguments and task runner, all assigned above.
            clrRegistryProvider = DoubleCheck.provider(ClrRegistryFactory.create(coreComponentImpl.provideRegistryProvider,
                    sessionManagerProvider, coreComponentImpl.provideDisposerProvider, argsProvider, taskRunnerProvider));
            // Built from the core's run-mode provider, app home and host info.
            provideEulaManagerProvider = DoubleCheck.provider(EulaManagerFactory.create(coreComponentImpl.pathsProvider,
                    coreComponentImpl.getAppHomeProvider, coreComponentImpl.hostInfoProvider));
            // Uses the XML configuration store and save manager from the core.
            provideFilterManagerProvider = DoubleCheck.provider(FilterManagerFactory.create(
                    coreComponentImpl.provideXmlConfigsProvider, coreComponentImpl.provideSaverProvider));
            // Receives the whole component and the parsed arguments.
            hookManagerProvider = DoubleCheck.provider(HookManagerFactory.create(appComponentProvider, argsProvider));
            // Must precede the license manager, which takes this provider as its last dependency.
            provideLicenseWebServicesProvider = DoubleCheck.provider(LicenseWebServicesFactory.create(provideAppSettingsProvider));
            // Has the widest dependency set in this component: nine providers mixing core services
            // with this component's event manager, task runner and license web services.
            provideLicenseManagerProvider = DoubleCheck.provider(LicenseManagerFactory.create(coreComponentImpl.pathsProvider,
                    coreComponentImpl.getAppHomeProvider, eventManagerProvider, taskRunnerProvider,
                    coreComponentImpl.provideRegistryProvider, coreComponentImpl.provideDisposerProvider,
                    coreComponentImpl.clockProvider, coreComponentImpl.threadPoolProvider,
                    provideLicenseWebServicesProvider));
            // Has no dependencies; the factory is called only on the first get.
            exportManagerProvider = DoubleCheck.provider(ExportManagerFactory.create());
            // Uses the core config-directory provider, which is unscoped, together with the shared
            // save manager.
            jobQueueProvider = DoubleCheck.provider(JobQueueFactory.create(coreComponentImpl.getConfigDirProvider,
                    coreComponentImpl.provideSaverProvider));
            // Must be assigned before the snapshot manager below.
            profilingConfigProvider = DoubleCheck.provider(ProfilingConfigFactory.create(appComponentProvider));
            projectLoaderProvider = DoubleCheck.provider(ProjectLoaderFactory.create(coreComponentImpl.provideXmlConfigsProvider,
                    coreComponentImpl.provideSaverProvider, coreComponentImpl.hostInfoProvider));
            // Depends on the filter manager, profiling config and license manager, which are
            // assigned earlier at three separate points, plus the task runner and three core
            // services.
            snapshotManagerProvider = DoubleCheck.provider(SnapshotManagerFactory.create(provideFilterManagerProvider,
                    profilingConfigProvider, provideLicenseManagerProvider, taskRunnerProvider,
                    coreComponentImpl.provideXmlConfigsProvider, coreComponentImpl.provideSaverProvider,
                    coreComponentImpl.provideDisposerProvider));
            // Log publisher and shutdown hook both receive the whole component and resolve their
            // own dependencies when first created.
            logPublisherProvider = DoubleCheck.provider(LogPublisherFactory.create(appComponentProvider));
            shutdownHookProvider = DoubleCheck.provider(ShutdownHookFactory.create(appComponentProvider));
            // Shares the app settings instance assigned above rather than creating another.
            agentManagerProvider = DoubleCheck.provider(AgentManagerFactory.create(coreComponentImpl.pathsProvider,
                    taskRunnerProvider, coreComponentImpl.provideRegistryProvider, coreComponentImpl.clockProvider,
                    coreComponentImpl.getConfigDirProvider, coreComponentImpl.provideSaverProvider,
                    coreComponentImpl.provideDisposerProvider, provideAppSettingsProvider));
            // Mixes the core config loader, thread pool and registry with this component's file
            // locator.
            timerServiceProvider = DoubleCheck.provider(TimerServiceFactory.create(coreComponentImpl.configLoaderProvider,
                    coreComponentImpl.threadPoolProvider, coreComponentImpl.provideRegistryProvider, fileLocatorProvider));
        }

        private void initialize2() {
            // Depends on the session manager, task runner and app settings from initialize, so it
            // must run after it.
            appRunnerProvider = DoubleCheck.provider(AppRunnerFactory.create(sessionManagerProvider,
                    coreComponentImpl.provideRegistryProvider, taskRunnerProvider, coreComponentImpl.clockProvider,
                    provideAppSettingsProvider));
        }

        @Override
        public MessageSink getTaskRunner() {
            // The first call creates the task runner and, through it, the event manager; later
            // calls return the cached object.
            return this.taskRunnerProvider.get();
        }

        @Override
        public EventManager getEventManager() {
            return this.eventManagerProvider.get();
        }

        @Override
        public FileLocator getFileLocator() {
            return this.fileLocatorProvider.get();
        }

        @Override
        public GuidHolder getSnapshotStore() {
            return this.snapshotStoreProvider.get();
        }

        @Override
        public UiCtrlServer getCacheManager() {
            return this.cacheManagerProvider.get();
        }

        @Override
        public AppSettings getAppSettings() {
            return this.provideAppSettingsProvider.get();
        }

        @Override
        public BrokerLicense getPropertyStore() {
            return this.propertyStoreProvider.get();
        }

        @Override
        public ClrProfilingController getClrRegistry() {
            return this.clrRegistryProvider.get();
        }

        @Override
        public CommandLineArgs getArgs() {
            return this.argsProvider.get();
        }

        @Override
        public AppComponent getCoreComponent() {
            // Returns the owning core directly; no provider is involved.
            return this.coreComponentImpl;
        }

        @Override
        public EulaMarker getEulaManager() {
            return this.provideEulaManagerProvider.get();
        }

        @Override
        public FilterManager getFilterManager() {
            return this.provideFilterManagerProvider.get();
        }

        @Override
        public IconLoader getEnvironment() {
            // Delegates to the core provider, so this and the monitor component return the same
            // instance for a given core.
            return this.coreComponentImpl.environmentProvider.get();
        }

        @Override
        public IconSet getThreadPool() {
            // Same sharing rule: the thread-pool binding is cached in the core, not in this
            // component.
            return this.coreComponentImpl.threadPoolProvider.get();
        }

        @Override
        public IdeIntegration getHookManager() {
            return this.hookManagerProvider.get();
        }

        @Override
        public LicenseCheckBase getLicenseManager() {
            return this.provideLicenseManagerProvider.get();
        }

        @Override
        public LicenseStore getLicenseWebServices() {
            return this.provideLicenseWebServicesProvider.get();
        }

        @Override
        public IntArrayPool getExportManager() {
            return this.exportManagerProvider.get();
        }

        @Override
        public Clock getClock() {
            // Clock, registry, host info and saver are all read from core providers and shared
            // across subcomponents.
            return this.coreComponentImpl.clockProvider.get();
        }

        @Override
        public PreferenceStore getRegistry() {
            return this.coreComponentImpl.provideRegistryProvider.get();
        }

        @Override
        public JobQueue getJobQueue() {
            return this.jobQueueProvider.get();
        }

        @Override
        public ResourceLoader getHostInfo() {
            return this.coreComponentImpl.hostInfoProvider.get();
        }

        @Override
        public SaveManager getSaver() {
            // Returns the core's single save manager, the same one passed to the filter, job,
            // project and snapshot bindings.
            return this.coreComponentImpl.provideSaverProvider.get();
        }

        @Override
        public ProfilingConfig getProfilingConfig() {
            return this.profilingConfigProvider.get();
        }

        @Override
        public ProjectLoader getProjectLoader() {
            return this.projectLoaderProvider.get();
        }

        @Override
        public Terminator getSessionManager() {
            // Same Terminator instance that shutdown and dispatch in AppComponent2 call.
            return this.sessionManagerProvider.get();
        }

        @Override
        public SnapshotManager getSnapshotManager() {
            return this.snapshotManagerProvider.get();
        }

        @Override
        public LogPublisher getLogPublisher() {
            return this.logPublisherProvider.get();
        }

        @Override
        public Launcher getShutdownHook() {
            // Returns the instance that AppComponent2.start launches.
            return this.shutdownHookProvider.get();
        }

        @Override
        public UsageStatistics getAgentManager() {
            return this.agentManagerProvider.get();
        }

        @Override
        public TimerService getTimerService() {
            return this.timerServiceProvider.get();
        }

        @Override
        public UpdateChecker getAppRunner() {
            return this.appRunnerProvider.get();
        }
    }

    /**
     * Each build yields a new AppComponentImpl, so two builds over one core share core services
     * but not app-level singletons.
     */
    private static final class SubcomponentBuilder implements AppComponent2.SubcomponentBuilder {
        private final CoreComponentImpl coreComponentImpl;

        private SubcomponentBuilder(CoreComponentImpl coreComponentImpl) {
            this.coreComponentImpl = coreComponentImpl;
        }

        @Override
        public AppComponent2 build() {
            return new AppComponentImpl(this.coreComponentImpl);
        }
    }

    /**
     * Second subcomponent over the same core, with its own scoped bindings from the youmonitor
     * factories.
     */
    private static final class MonitorComponentImpl implements com.alvero.youmonitor.di.AppComponent {
        private final CoreComponentImpl coreComponentImpl;
        private final MonitorComponentImpl monitorComponentImpl = this;
        private Provider<FileLocator> fileLocatorProvider;
        private Provider<AppSettings> provideAppSettingsProvider;
        private Provider<com.alvero.youmonitor.di.AppComponent> monitorComponentProvider;
        private Provider<Manager> monitorCoreProvider;
        private Provider<MessageSink> taskRunnerProvider;
        private Provider<InteractiveEula> interactiveEulaProvider;
        private Provider<EulaMarker> provideEulaManagerProvider;
        private Provider<MonitorLauncher> monitorSettingsProvider;
        private Provider<UsageStatistics> agentManagerProvider;
        private Provider<com.alvero.youmonitor.di.Controller> monitorModelProvider;
        private Provider<Terminator> sessionManagerProvider;
        private Provider<TimerService> timerServiceProvider;
        private Provider<UpdateChecker> appRunnerProvider;
        private Provider<TrendStore> monitorStateProvider;
        private Provider<RepositoryManager> monitorServiceProvider;

        private MonitorComponentImpl(CoreComponentImpl coreComponentImpl) {
            this.coreComponentImpl = coreComponentImpl;
            initialize();
        }

        /**
         * The raw types and unchecked cast below narrow the interactive EULA provider to the
         * EulaMarker provider type.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private void initialize() {
            // Factory with no dependencies; the DoubleCheck wrapper keeps one instance in this
            // component.
            fileLocatorProvider = DoubleCheck.provider(com.alvero.youmonitor.di.RegistryFactory.getInstance());
            // Separate AppSettings instance from the main component's, though both are built over
            // the same core registry.
            provideAppSettingsProvider = DoubleCheck.provider(
                    com.alvero.youmonitor.di.AppSettingsFactory.create(coreComponentImpl.provideRegistryProvider));
            // The self-provider must be assigned before the manager, controller and profile-store
            // factories that capture it.
            monitorComponentProvider = InstanceFactory.create(monitorComponentImpl);
            monitorCoreProvider = DoubleCheck.provider(com.alvero.youmonitor.di.ManagerFactory.create(monitorComponentProvider));
            // Depends on the manager provider from the line above.
            taskRunnerProvider = DoubleCheck.provider(com.alvero.youmonitor.di.BridgeFactory.create(monitorCoreProvider));
            // Not wrapped in DoubleCheck; only the EULA-manager view below caches an instance.
            interactiveEulaProvider = InteractiveEulaFactory.newFactory(coreComponentImpl.getAppHomeProvider,
                    coreComponentImpl.hostInfoProvider);
            // The interactive EULA implementation is bound as the EULA manager
            provideEulaManagerProvider = DoubleCheck.provider((Provider) interactiveEulaProvider);
            // Uses the core environment and thread-pool providers, so it shares those instances
            // with the main component.
            monitorSettingsProvider = DoubleCheck.provider(com.alvero.youmonitor.di.LauncherFactory.create(
                    coreComponentImpl.environmentProvider, coreComponentImpl.threadPoolProvider));
            // Takes the bridge provider assigned earlier in this method, plus core services and
            // this component's app settings.
            agentManagerProvider = DoubleCheck.provider(com.alvero.youmonitor.di.SessionManagerFactory.create(
                    taskRunnerProvider, coreComponentImpl.provideRegistryProvider, coreComponentImpl.clockProvider,
                    coreComponentImpl.getConfigDirProvider, coreComponentImpl.provideSaverProvider,
                    coreComponentImpl.provideDisposerProvider, provideAppSettingsProvider));
            monitorModelProvider = DoubleCheck.provider(com.alvero.youmonitor.di.ControllerFactory.create(monitorComponentProvider));
            // Assigned before the dispatcher binding, which depends on it.
            sessionManagerProvider = DoubleCheck.provider(com.alvero.youmonitor.di.ProfileStoreFactory.create(monitorComponentProvider));
            // Uses this component's file locator from the first binding in this method, together
            // with core services.
            timerServiceProvider = DoubleCheck.provider(com.alvero.youmonitor.di.AnalyzerFactory.create(
                    coreComponentImpl.configLoaderProvider, coreComponentImpl.threadPoolProvider,
                    coreComponentImpl.provideRegistryProvider, fileLocatorProvider));
            // Same dependency shape as the main component's app runner, but wired to this
            // component's profile store and bridge.
            appRunnerProvider = DoubleCheck.provider(com.alvero.youmonitor.di.DispatcherFactory.create(
                    sessionManagerProvider, coreComponentImpl.provideRegistryProvider, taskRunnerProvider,
                    coreComponentImpl.clockProvider, provideAppSettingsProvider));
            // Must precede the monitor service, which takes it as its first dependency.
            monitorStateProvider = DoubleCheck.provider(com.alvero.youmonitor.di.FileRepositoryFactory.create(
                    coreComponentImpl.getConfigDirProvider, coreComponentImpl.provideSaverProvider));
            // Depends on the repository and launcher bindings above plus core config directory,
            // saver and disposer.
            monitorServiceProvider = DoubleCheck.provider(com.alvero.youmonitor.di.MonitorServiceFactory.create(
                    monitorStateProvider, monitorSettingsProvider, coreComponentImpl.getConfigDirProvider,
                    coreComponentImpl.provideSaverProvider, coreComponentImpl.provideDisposerProvider));
        }

        @Override
        public AppComponent getConfiguration() {
            // Returns the owning core, so monitor code can reach core-only accessors.
            return this.coreComponentImpl;
        }

        @Override
        public FileLocator getFileLocator() {
            return this.fileLocatorProvider.get();
        }

        @Override
        public AppSettings getAppSettings() {
            return this.provideAppSettingsProvider.get();
        }

        @Override
        public MessageSink getBridge() {
            return this.taskRunnerProvider.get();
        }

        @Override
        public Manager getManager() {
            return this.monitorCoreProvider.get();
        }

        @Override
        public EulaMarker getEulaManager() {
            return this.provideEulaManagerProvider.get();
        }

        @Override
        public IconSet getSession() {
            // Returns the core thread pool, the same object the main component returns from
            // getThreadPool.
            return this.coreComponentImpl.threadPoolProvider.get();
        }

        @Override
        public MonitorLauncher getLauncher() {
            return this.monitorSettingsProvider.get();
        }

        @Override
        public IconLoader getEnvironment() {
            return this.coreComponentImpl.environmentProvider.get();
        }

        @Override
        public PreferenceStore getPreferences() {
            return this.coreComponentImpl.provideRegistryProvider.get();
        }

        @Override
        public ResourceLoader getTracker() {
            return this.coreComponentImpl.hostInfoProvider.get();
        }

        @Override
        public SaveManager getLogger() {
            return this.coreComponentImpl.provideSaverProvider.get();
        }

        @Override
        public UsageStatistics getSessionManager() {
            return this.agentManagerProvider.get();
        }

        @Override
        public com.alvero.youmonitor.di.Controller getController() {
            return this.monitorModelProvider.get();
        }

        /**
         * Returns this component's own Terminator, distinct from the main component's session
         * manager.
         */
        @Override
        public Terminator getProfileStore() {
            return this.sessionManagerProvider.get();
        }

        @Override
        public TimerService getRecorder() {
            return this.timerServiceProvider.get();
        }

        @Override
        public UpdateChecker getDispatcher() {
            return this.appRunnerProvider.get();
        }

        @Override
        public RepositoryManager getMonitor() {
            return this.monitorServiceProvider.get();
        }
    }

    /**
     * Each createMonitorComponent call builds a fresh monitor graph over the same core.
     */
    private static final class MonitorBuilder implements com.alvero.youmonitor.di.AppComponent.Builder {
        private final CoreComponentImpl coreComponentImpl;

        private MonitorBuilder(CoreComponentImpl coreComponentImpl) {
            this.coreComponentImpl = coreComponentImpl;
        }

        @Override
        public com.alvero.youmonitor.di.AppComponent createMonitorComponent() {
            return new MonitorComponentImpl(this.coreComponentImpl);
        }
    }

    /**
     * Root graph built from the module; its providers are shared by every subcomponent created
     * from it.
     */
    private static final class CoreComponentImpl implements AppComponent {
        private final AppModule configModule;
        /**
         * Self-reference handed to subcomponent builders so they can read this object's provider
         * fields.
         */
        private final CoreComponentImpl coreComponentImpl = this;
        private Provider<Disposer> provideDisposerProvider;
        private Provider<RunMode> pathsProvider;
        private Provider<ConfigLoader> configLoaderProvider;
        private Provider<File> getConfigDirProvider;
        private Provider<SaveManager> provideSaverProvider;
        private Provider<Clock> clockProvider;
        private Provider<ResourceLoader> hostInfoProvider;
        private Provider<IconLoader> environmentProvider;
        private Provider<IconSet> threadPoolProvider;
        private Provider<XmlConfigStore> provideXmlConfigsProvider;
        private Provider<PreferenceStore> provideRegistryProvider;
        private Provider<File> getAppHomeProvider;
        private Provider<String[]> argsArrayProvider;

        private CoreComponentImpl(AppModule confModule) {
            this.configModule = confModule;
            // All provider fields are assigned here, so every field is non-null by the time a
            // builder is returned.
            initialize(confModule);
        }

        private void initialize(AppModule confModule) {
            // One disposer per core; the clock, license, snapshot and monitor bindings all receive
            // this same instance.
            provideDisposerProvider = DoubleCheck.provider(DisposerFactory.create());
            // Unscoped: each get goes back to the factory, and the run mode always comes from the
            // module.
            pathsProvider = ContextFactory.create(confModule);
            // The config loader is cached and depends on the run-mode provider assigned on the
            // line above.
            configLoaderProvider = DoubleCheck.provider(AdapterFactory.create(pathsProvider));
            // Unscoped as well, so the config directory is re-read from the module on every get.
            getConfigDirProvider = ConfigDirFactory.create(confModule);
            provideSaverProvider = DoubleCheck.provider(SaverFactory.create());
            // Depends on the config directory, saver and disposer, so all three must already be
            // assigned.
            clockProvider = DoubleCheck.provider(ClockFactory.create(getConfigDirProvider, provideSaverProvider,
                    provideDisposerProvider));
            hostInfoProvider = DoubleCheck.provider(SettingsFactory2.create());
            // Host info, environment and thread pool form a chain, and each provider must be
            // assigned before the next.
            environmentProvider = DoubleCheck.provider(EnvironmentFactory.create(hostInfoProvider));
            threadPoolProvider = DoubleCheck.provider(ThreadPoolFactory.create(environmentProvider));
            provideXmlConfigsProvider = DoubleCheck.provider(XmlConfigsFactory.create(getConfigDirProvider));
            // Built on the XML config store and saver; many bindings in both subcomponents depend
            // on it.
            provideRegistryProvider = DoubleCheck.provider(RegistryFactory.create(provideXmlConfigsProvider,
                    provideSaverProvider));
            getAppHomeProvider = AppHomeFactory.create(confModule);
            // Passes through the module's argument array; the main component wraps it in
            // CommandLineArgs.
            argsArrayProvider = CommandLineArgsFactory.create(confModule);
        }

        @Override
        public File getAppHome() {
            // Calls the static provide method directly and does not cache, matching the unscoped
            // app-home provider.
            return AppHomeFactory.provideAppHome(this.configModule);
        }

        @Override
        public File getConfigDir() {
            // Uses the same module value as getConfigDirProvider, read afresh on each call.
            return ConfigDirFactory.provideConfigDir(this.configModule);
        }

        @Override
        public Disposer getDisposer() {
            return this.provideDisposerProvider.get();
        }

        @Override
        public ConfigLoader getAdapterFactory() {
            return this.configLoaderProvider.get();
        }

        @Override
        public Clock getClock() {
            return this.clockProvider.get();
        }

        @Override
        public IconSet getThreadPool() {
            return this.threadPoolProvider.get();
        }

        @Override
        public IconLoader getEnvironment() {
            return this.environmentProvider.get();
        }

        @Override
        public RunMode getRunMode() {
            // Reads the run mode straight from the module, without a cache.
            return ContextFactory.provideRunMode(this.configModule);
        }

        @Override
        public PreferenceStore getRegistry() {
            return this.provideRegistryProvider.get();
        }

        @Override
        public SaveManager getSaver() {
            return this.provideSaverProvider.get();
        }

        @Override
        public XmlConfigStore getXmlConfigs() {
            return this.provideXmlConfigsProvider.get();
        }

        @Override
        public AppComponent2.SubcomponentBuilder getAppComponentBuilder() {
            // Returns a new builder on each call; every build on it then creates an independent
            // main graph.
            return new SubcomponentBuilder(this.coreComponentImpl);
        }

        @Override
        public com.alvero.youmonitor.di.AppComponent.Builder getYoumonitorAdapter() {
            // Same pattern for the monitor graph.
            return new MonitorBuilder(this.coreComponentImpl);
        }
    }
}
