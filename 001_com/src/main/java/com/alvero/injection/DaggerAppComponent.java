/*
 * Builds the application's object graph from providers: AppComponentImpl holds the
 * application-wide services, and ServiceComponentImpl and MonitorComponentImpl are child graphs
 * created from it through their builders. Each Impl assigns all its providers once, in its
 * constructor through initialize, in dependency order. Its getters then pull from those providers,
 * so most objects are created on the first get() and cached by DoubleCheck. Child graphs read the
 * parent's provider fields directly, so anything they share, such as the disposer, saver,
 * preference store or config dir, is the same instance in every child. The call order is
 * builder(), then withParams with an AppConfigModule, then build(), then getMode() or
 * getMonitor(), then build() again.
 */
package com.alvero.injection;

import com.alvero.ui.IconSet;
import com.alvero.ui.ProfileModelPanel;
import com.alvero.ui.SetsStore;
import com.alvero.snapshot.ProfilerRunner;
import com.alvero.youmonitor.RepositoryStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Not instantiable: builder() is the only entry, and every graph type it leads to is a private
 * nested class reached only through the component interfaces.
 */
@DaggerGenerated
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  /**
   * Returns a fresh builder on each call; builders share nothing, so two builders give two
   * independent application graphs, each with its own cached singletons.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required module; build() fails if neither withParams nor setConfModule was
   * called first.
   */
  private static final class Builder implements AppComponent.Builder {
    private com.alvero.injection.AppConfigModule confModule;

    public Builder setConfModule(com.alvero.injection.AppConfigModule conf) {
      // A null module is rejected here at once with a NullPointerException, not later at build().
      this.confModule = Preconditions.checkNotNull(conf);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException when no module was set; calling build() twice makes two
      // separate graphs over the same module object.
      Preconditions.checkBuilderRequirement(confModule, com.alvero.injection.AppConfigModule.class);
      return new AppComponentImpl(confModule);
    }

    @Override
    public AppComponent.Builder withParams(com.alvero.injection.AppConfigModule conf) {
      // The interface's name for setConfModule; it returns the same builder so calls can chain
      // into build().
      return setConfModule(conf);
    }

  }

  /**
   * Keeps the parent graph so each ServiceComponentImpl it builds can read the parent's providers;
   * each build() call creates a new child with its own cached instances.
   */
  private static final class ServiceComponentBuilder implements ServiceComponent.Builder {
    private final AppComponentImpl appComponent;

    private ServiceComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceComponent build() {
      return new ServiceComponentImpl(appComponent);
    }
  }

  /**
   * Same role as ServiceComponentBuilder for the monitor graph: each build() gives a new
   * MonitorComponentImpl over the one parent.
   */
  private static final class MonitorComponentBuilder implements com.alvero.youmonitor.injection.AppComponent.Builder {
    private final AppComponentImpl appComponent;

    private MonitorComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public com.alvero.youmonitor.injection.AppComponent build() {
      return new MonitorComponentImpl(appComponent);
    }
  }

  /**
   * The root graph. Its fields are package-visible providers rather than instances, so the child
   * graphs can pass them into their own factories and share the objects these providers cache.
   */
  private static final class AppComponentImpl implements AppComponent {
    private final com.alvero.injection.AppConfigModule confModule;

    /**
     * Self reference handed to the child builders in getMode and getMonitor.
     */
    private final AppComponentImpl appComponent = this;

    Provider<com.alvero.ag.disposal.DisposableContainer> disposerProvider;

    /**
     * Not wrapped in DoubleCheck, so each get() asks the module again; getSettings skips this
     * provider and calls the module directly.
     */
    Provider<com.alvero.injection.UiMode> uiModeProvider;

    Provider<com.alvero.ae.theme.scale.Router> routerProvider;

    Provider<File> configDirProvider;

    Provider<SaveManager> saverProvider;

    Provider<com.alvero.proxy.ProxySettings> proxySettingsProvider;

    Provider<com.alvero.resource.ResourceOpener> resourceOpenerProvider;

    Provider<com.alvero.ae.ai.svgicons.Gateway> gatewayProvider;

    Provider<com.alvero.ui.IconSet> iconSetProvider;

    Provider<ConfigStore> xmlConfigsProvider;

    Provider<com.alvero.registry.PreferenceStore> registryProvider;

    Provider<ThreadPoolExecutor> threadPoolProvider;

    Provider<ScheduledExecutorService> schedulerProvider;

    Provider<File> appHomeProvider;

    Provider<String[]> argsProvider;

    /**
     * The module is stored before initialize runs, and getAppHome, getConfigDir and getSettings
     * call it directly instead of going through a provider.
     */
    AppComponentImpl(com.alvero.injection.AppConfigModule confModuleParam) {
      this.confModule = confModuleParam;
      initialize(confModuleParam);

    }

    /**
     * Order matters here: each factory keeps the provider objects it is given, so a provider must
     * be assigned before any line that passes it on. Moving the uiModeProvider line below
     * routerProvider, for example, would hand RouterFactory a null. Providers wrapped in
     * DoubleCheck create their object on the first get() and return that same object afterwards,
     * thread-safely. The four built straight from confModuleParam (uiMode, configDir, appHome,
     * args) are not cached and call the module on every get().
     */
    private void initialize(final com.alvero.injection.AppConfigModule confModuleParam) {
      this.disposerProvider = DoubleCheck.provider(DisposerFactory.getInstance());
      this.uiModeProvider = SettingsFactory3.create(confModuleParam);
      this.routerProvider = DoubleCheck.provider(RouterFactory.create(uiModeProvider));
      this.configDirProvider = ConfigDirFactory.create(confModuleParam);
      this.saverProvider = DoubleCheck.provider(SaverFactory.getInstance());
      // Proxy settings are built from the config dir, the shared saver and the disposer, so all
      // three must be assigned on the lines above.
      this.proxySettingsProvider = DoubleCheck.provider(StoreFactory.create(configDirProvider, saverProvider, disposerProvider));
      this.resourceOpenerProvider = DoubleCheck.provider(BindingFactory.getInstance());
      this.gatewayProvider = DoubleCheck.provider(GatewayFactory.create(resourceOpenerProvider));
      // A chain: the resource opener feeds the gateway, and the gateway feeds the icon set, so
      // these three lines keep this order.
      this.iconSetProvider = DoubleCheck.provider(WrapperFactory.create(gatewayProvider));
      this.xmlConfigsProvider = DoubleCheck.provider(XmlConfigsFactory.create(configDirProvider));
      // The preference store sits on the XML configs and the saver. Child bindings take this
      // registryProvider, which is the PreferenceStore and not the child's AppExitHandler field of
      // the same name.
      this.registryProvider = DoubleCheck.provider(RegistryFactory.create(xmlConfigsProvider, saverProvider));
      // Both executors are built with the disposer and cached, so every caller in every child
      // graph shares one thread pool and one scheduler.
      this.threadPoolProvider = DoubleCheck.provider(ThreadPoolFactory.create(disposerProvider));
      this.schedulerProvider = DoubleCheck.provider(ScheduledExecutorFactory.create(disposerProvider));
      this.appHomeProvider = AppHomeFactory.create(confModuleParam);
      this.argsProvider = CommandLineArgsFactory.create(confModuleParam);
    }

    @Override
    public File getAppHome() {
      // Calls AppHomeFactory.provideAppHome on the module on every call instead of going through a
      // cached provider, so nothing is kept here between calls.
      return AppHomeFactory.provideAppHome(confModule);
    }

    @Override
    public File getConfigDir() {
      return ConfigDirFactory.provideConfigDir(confModule);
    }

    /**
     * getDisposer, getOwner and getLifecycle all return the one cached DisposableContainer of this
     * root graph.
     */
    @Override
    public com.alvero.ag.disposal.DisposableContainer getDisposer() {
      return disposerProvider.get();
    }

    @Override
    public com.alvero.ag.disposal.DisposableContainer getOwner() {
      return disposerProvider.get();
    }

    @Override
    public com.alvero.ag.disposal.DisposableContainer getLifecycle() {
      return disposerProvider.get();
    }

    @Override
    public com.alvero.ae.theme.scale.Router getRouter() {
      return routerProvider.get();
    }

    @Override
    public com.alvero.proxy.ProxySettings getStore() {
      return proxySettingsProvider.get();
    }

    @Override
    public IconSet getWrapper() {
      return iconSetProvider.get();
    }

    @Override
    public com.alvero.ae.ai.svgicons.Gateway getGateway() {
      return gatewayProvider.get();
    }

    /**
     * Goes straight to the module, like uiModeProvider does, so no UiMode instance is cached.
     */
    @Override
    public UiMode getSettings() {
      return SettingsFactory3.provideSettings(confModule);
    }

    @Override
    public com.alvero.registry.PreferenceStore getRegistry() {
      return registryProvider.get();
    }

    @Override
    public SaveManager getSaver() {
      return saverProvider.get();
    }

    @Override
    public ConfigStore getXmlConfigs() {
      return xmlConfigsProvider.get();
    }

    @Override
    public ThreadPoolExecutor getExecutor() {
      return threadPoolProvider.get();
    }

    @Override
    public ScheduledExecutorService getScheduler() {
      return schedulerProvider.get();
    }

    /**
     * Each call makes a new builder, and each build() on it makes a new ServiceComponentImpl.
     * Root-level singletons are shared across these children, but child-level ones, such as the
     * main window panel, are not.
     */
    @Override
    public ServiceComponent.Builder getMode() {
      return new ServiceComponentBuilder(appComponent);
    }

    /**
     * A monitor graph and a service graph built from one root share the root's providers, but none
     * of each other's objects.
     */
    @Override
    public com.alvero.youmonitor.injection.AppComponent.Builder getMonitor() {
      return new MonitorComponentBuilder(appComponent);
    }
  }

  /**
   * Child graph for the main application. Most getters return objects cached per instance of this
   * class; the rest read the parent's providers.
   */
  private static final class ServiceComponentImpl implements ServiceComponent {
    private final AppComponentImpl appComponent;

    /**
     * Self reference that initialize wraps in InstanceFactory, so that factories can receive this
     * component.
     */
    private final ServiceComponentImpl serviceComponentImpl = this;

    /**
     * Returns this same component from every get(); factories given it can look up other bindings
     * of this graph when they build.
     */
    Provider<ServiceComponent> serviceComponentProvider;

    Provider<ProfileModelPanel> controllerProvider;

    Provider<com.alvero.toast.ToastManager> dispatcherProvider;

    Provider<com.alvero.ae.popup.FrameRegistry> fileSystemProvider;

    Provider<com.alvero.snapshot.SnapshotGuid> snapshotGuidProvider;

    Provider<com.alvero.uicontrol.UiControlServer> uiControlServerProvider;

    Provider<com.alvero.settings.ProfilerContext> appSettingsProvider;

    Provider<com.alvero.snapshot.SnapshotHistory> snapshotHistoryProvider;

    Provider<com.alvero.eula.BrokerEula> brokerEulaProvider;

    /**
     * Despite the name, this holds the AppExitHandler; the PreferenceStore provider is
     * appComponent.registryProvider.
     */
    Provider<AppExitHandler> registryProvider;

    Provider<com.alvero.injection.LaunchArguments> launchArgumentsProvider;

    Provider<com.alvero.clr.DotNetProfilingController> clrProvider;

    Provider<com.alvero.sessions.AgentRegistry> agentRegistryProvider;

    Provider<com.alvero.eula.EulaGate> eulaManagerProvider;

    Provider<com.alvero.ui.FilterManager> filterManagerProvider;

    Provider<com.alvero.installer.IdeIntegration> monitorProvider;

    Provider<com.alvero.license.ActivationService> licenseWebServicesProvider;

    Provider<com.alvero.license.LicenseHolder> licenseManagerProvider;

    Provider<com.alvero.marker.ArrayPool> arrayPoolProvider;

    Provider<com.alvero.storage.SnapshotStore> snapshotStoreProvider;

    Provider<com.alvero.ae.download.SnapshotManager> snapshotManagerProvider;

    Provider<SetsStore> settingsStoreProvider;

    Provider<com.alvero.snapshot.ProfilerRunner> profilerRunnerProvider;

    Provider<com.alvero.download.SnapshotDownloader> threadHolderProvider;

    Provider<com.alvero.injection.AppLauncher> appLauncherProvider;

    Provider<com.alvero.statistics.ActionDispatcher> actionDispatcherProvider;

    Provider<com.alvero.ui.appearance.ThemeManager> licenseServiceProvider;

    Provider<com.alvero.ui.glob.ReportStore> reportStoreProvider;
    Provider<com.alvero.ae.glob.FrozenThreadIgnoreList> frozenThreadIgnoreListProvider;
    Provider<com.alvero.connection.RemoteHostStore> remoteHostStoreProvider;
    Provider<com.alvero.snapshot.ObfuscatorSettingsStore> obfuscatorSettingsStoreProvider;
    Provider<com.alvero.snapshot.SnapshotLoader> snapshotLoaderProvider;

    ServiceComponentImpl(AppComponentImpl appComponentParam) {
      this.appComponent = appComponentParam;
      initialize();

    }

    /**
     * Same ordering rule as the parent's initialize. serviceComponentProvider comes first because
     * many factories below take it, and each later line uses only providers assigned above it or
     * the parent's.
     */
    private void initialize() {
      this.serviceComponentProvider = InstanceFactory.create(serviceComponentImpl);
      this.controllerProvider = DoubleCheck.provider(ConfigStoreFactory.create(serviceComponentProvider));
      // The toast manager needs the main window panel, so controllerProvider must be assigned
      // above it.
      this.dispatcherProvider = DoubleCheck.provider(ProvideControllerFactory.create(controllerProvider, appComponent.uiModeProvider));
      // A factory with no arguments; the result is still cached once per graph.
      this.fileSystemProvider = DoubleCheck.provider(ProvideTimerFactory.create());
      this.snapshotGuidProvider = DoubleCheck.provider(ProvideAppGuidFactory.create(appComponent.registryProvider));
      this.uiControlServerProvider = DoubleCheck.provider(SettingsFactory2.create(serviceComponentProvider));
      this.appSettingsProvider = DoubleCheck.provider(AppSettingsFactory.create(appComponent.registryProvider));
      this.snapshotHistoryProvider = DoubleCheck.provider(SnapshotHistoryFactory.create(appComponent.registryProvider));
      this.brokerEulaProvider = DoubleCheck.provider(ProfilerConfigFactory.create(appComponent.appHomeProvider, appComponent.resourceOpenerProvider));
      this.registryProvider = DoubleCheck.provider(ProbeFactory.create(serviceComponentProvider));
      this.launchArgumentsProvider = DoubleCheck.provider(LaunchConfigFactory.create(appComponent.argsProvider));
      // Uses both registry providers: the parent's PreferenceStore first and this graph's
      // AppExitHandler second. It also takes the launch arguments and the toast manager, which are
      // assigned above.
      this.clrProvider = DoubleCheck.provider(ClrSessionFactory.create(appComponent.registryProvider, registryProvider, appComponent.disposerProvider, launchArgumentsProvider, dispatcherProvider));
      // The agent registry is built on the parent's scheduler and disposer, so it runs on the one
      // application-wide scheduled executor.
      this.agentRegistryProvider = DoubleCheck.provider(TaskExecutorFactory.create(appComponent.schedulerProvider, appComponent.disposerProvider));
      this.eulaManagerProvider = DoubleCheck.provider(ReportBuilderFactory.create(appComponent.uiModeProvider, appComponent.appHomeProvider, appComponent.resourceOpenerProvider));
      this.filterManagerProvider = DoubleCheck.provider(FilterManagerFactory.create(appComponent.xmlConfigsProvider, appComponent.saverProvider));
      this.monitorProvider = DoubleCheck.provider(MonitorFactory.create(serviceComponentProvider, launchArgumentsProvider));
      this.licenseWebServicesProvider = DoubleCheck.provider(LicenseWebServicesFactory.create(appSettingsProvider));
      // The license holder draws on nine providers from both graphs; licenseWebServicesProvider,
      // which is built on the app settings, must be assigned before this line.
      this.licenseManagerProvider = DoubleCheck.provider(ProfilerSessionFactory.create(appComponent.uiModeProvider, appComponent.appHomeProvider, controllerProvider, dispatcherProvider, appComponent.registryProvider, appComponent.disposerProvider, appComponent.proxySettingsProvider, appComponent.iconSetProvider, licenseWebServicesProvider));
      this.arrayPoolProvider = DoubleCheck.provider(ServiceFactory.create());
      this.snapshotStoreProvider = DoubleCheck.provider(SnapshotStoreFactory.create(appComponent.configDirProvider, appComponent.saverProvider));
      this.snapshotManagerProvider = DoubleCheck.provider(ModelFactory.create(serviceComponentProvider));
      this.settingsStoreProvider = DoubleCheck.provider(SettingsFactory.create(appComponent.xmlConfigsProvider, appComponent.saverProvider, appComponent.resourceOpenerProvider));
      // The profiler runner comes late because it needs the filter manager, snapshot manager,
      // license holder, toast manager and agent registry, all created above.
      this.profilerRunnerProvider = DoubleCheck.provider(ProfilerRunnerFactory.create(filterManagerProvider, snapshotManagerProvider, licenseManagerProvider, dispatcherProvider, appComponent.xmlConfigsProvider, agentRegistryProvider, appComponent.saverProvider, appComponent.disposerProvider));
      this.threadHolderProvider = DoubleCheck.provider(SnapshotDownloaderFactory.create(serviceComponentProvider));
      this.appLauncherProvider = DoubleCheck.provider(StarterFactory.create(serviceComponentProvider));
      this.actionDispatcherProvider = DoubleCheck.provider(SessionFactory.create(appComponent.uiModeProvider, dispatcherProvider, appComponent.registryProvider, appComponent.proxySettingsProvider, appComponent.configDirProvider, appComponent.saverProvider, appComponent.disposerProvider, appSettingsProvider));
      this.licenseServiceProvider = DoubleCheck.provider(LicenseFactory.create(appComponent.routerProvider, appComponent.iconSetProvider, appComponent.registryProvider, fileSystemProvider));
      this.reportStoreProvider = DoubleCheck.provider(ReportStoreFactory.create(appComponent.configDirProvider, appComponent.saverProvider));
      this.frozenThreadIgnoreListProvider = DoubleCheck.provider(FrozenThreadIgnoreListFactory.create(appComponent.configDirProvider, appComponent.saverProvider));
      this.remoteHostStoreProvider = DoubleCheck.provider(RemoteHostStoreFactory.create(appComponent.configDirProvider, appComponent.saverProvider));
      this.obfuscatorSettingsStoreProvider = DoubleCheck.provider(ObfuscatorSettingsStoreFactory.create(appComponent.registryProvider));
      // One settings store serves the deobfuscator dialogs, the download and capture registrations and the loader.
      this.snapshotLoaderProvider = DoubleCheck.provider(SnapshotLoaderFactory.create(filterManagerProvider, licenseManagerProvider, agentRegistryProvider, snapshotHistoryProvider, obfuscatorSettingsStoreProvider));
    }

    @Override
    public com.alvero.toast.ToastManager getDispatcher() {
      return dispatcherProvider.get();
    }

    @Override
    public ProfileModelPanel getEq() {
      return controllerProvider.get();
    }

    /**
     * getEq and getMainWindow return the same cached panel.
     */
    @Override
    public ProfileModelPanel getMainWindow() {
      return controllerProvider.get();
    }

    @Override
    public com.alvero.ae.popup.FrameRegistry getFileSystem() {
      return fileSystemProvider.get();
    }

    @Override
    public com.alvero.snapshot.SnapshotGuid getSnapshotGuid() {
      return snapshotGuidProvider.get();
    }

    @Override
    public com.alvero.uicontrol.UiControlServer getUiControlServer() {
      return uiControlServerProvider.get();
    }

    @Override
    public com.alvero.settings.ProfilerContext getAppSettings() {
      return appSettingsProvider.get();
    }

    @Override
    public com.alvero.snapshot.SnapshotHistory getSnapshotHistory() {
      return snapshotHistoryProvider.get();
    }

    @Override
    public com.alvero.eula.BrokerEula getBrokerEula() {
      return brokerEulaProvider.get();
    }

    @Override
    public com.alvero.clr.DotNetProfilingController getClr() {
      return clrProvider.get();
    }

    @Override
    public com.alvero.injection.LaunchArguments getLaunchArguments() {
      return launchArgumentsProvider.get();
    }

    @Override
    public AppComponent getAppComponent() {
      // Returns the parent graph itself, so its providers and singletons are the ones this graph
      // uses.
      return appComponent;
    }

    @Override
    public com.alvero.sessions.AgentRegistry getAgentRegistry() {
      return agentRegistryProvider.get();
    }

    /**
     * getAgentRegistry, getSessionManager and getSessionRegistry share one cached registry.
     */
    @Override
    public com.alvero.sessions.AgentRegistry getSessionManager() {
      return agentRegistryProvider.get();
    }

    @Override
    public com.alvero.sessions.AgentRegistry getSessionRegistry() {
      return agentRegistryProvider.get();
    }

    @Override
    public com.alvero.eula.EulaGate getEulaManager() {
      return eulaManagerProvider.get();
    }

    @Override
    public com.alvero.ui.FilterManager getFilterManager() {
      return filterManagerProvider.get();
    }

    @Override
    public com.alvero.ae.ai.svgicons.Gateway getAppConfig() {
      // Served from the parent's provider, so every child graph sees the same Gateway.
      return appComponent.gatewayProvider.get();
    }

    @Override
    public IconSet getIconSet() {
      // The parent's cached IconSet, shared with the monitor graph.
      return appComponent.iconSetProvider.get();
    }

    @Override
    public com.alvero.installer.IdeIntegration getIdeNavigator() {
      return monitorProvider.get();
    }

    @Override
    public com.alvero.license.LicenseHolder getLicenseManager() {
      return licenseManagerProvider.get();
    }

    @Override
    public com.alvero.license.ActivationService getLicenseWebServices() {
      return licenseWebServicesProvider.get();
    }

    @Override
    public com.alvero.marker.ArrayPool getArrayPool() {
      return arrayPoolProvider.get();
    }

    @Override
    public com.alvero.proxy.ProxySettings getProxySettings() {
      return appComponent.proxySettingsProvider.get();
    }

    @Override
    public com.alvero.registry.PreferenceStore getRegistry() {
      return appComponent.registryProvider.get();
    }

    @Override
    public com.alvero.storage.SnapshotStore getSnapshotStore() {
      return snapshotStoreProvider.get();
    }

    @Override
    public com.alvero.resource.ResourceOpener getResourceOpener() {
      return appComponent.resourceOpenerProvider.get();
    }

    @Override
    public SaveManager getSaver() {
      return appComponent.saverProvider.get();
    }

    @Override
    public com.alvero.ae.download.SnapshotManager getSnapshotManager() {
      return snapshotManagerProvider.get();
    }

    @Override
    public SetsStore getPredefinedSets() {
      return settingsStoreProvider.get();
    }

    /**
     * Returns the AppExitHandler held in this graph's registryProvider field.
     */
    @Override
    public AppExitHandler getRegistryImpl() {
      return registryProvider.get();
    }

    @Override
    public ProfilerRunner getProfilerRunner() {
      return profilerRunnerProvider.get();
    }

    @Override
    public com.alvero.download.SnapshotDownloader getDownloader() {
      return threadHolderProvider.get();
    }

    @Override
    public com.alvero.injection.AppLauncher getAppLauncher() {
      return appLauncherProvider.get();
    }

    @Override
    public com.alvero.statistics.ActionDispatcher getUsageStatistics() {
      return actionDispatcherProvider.get();
    }

    /**
     * Returns the ThemeManager held in licenseServiceProvider, built from the router, icon set,
     * preference store and this graph's frame registry.
     */
    @Override
    public com.alvero.ui.appearance.ThemeManager getAs() {
      return licenseServiceProvider.get();
    }

    @Override
    public com.alvero.ui.glob.ReportStore getReportStore() {
      return reportStoreProvider.get();
    }

    @Override
    public com.alvero.ae.glob.FrozenThreadIgnoreList getFrozenThreadIgnoreList() {
      return frozenThreadIgnoreListProvider.get();
    }

    @Override
    public com.alvero.connection.RemoteHostStore getConnectionStore() {
      return remoteHostStoreProvider.get();
    }

    @Override
    public com.alvero.snapshot.ObfuscatorSettingsStore getObfuscatorSettingsStore() {
      return obfuscatorSettingsStoreProvider.get();
    }

    @Override
    public com.alvero.snapshot.SnapshotLoader getSnapshotLoader() {
      return snapshotLoaderProvider.get();
    }
  }

  /**
   * A smaller child graph for the monitor UI. It builds its own frame registry, app settings,
   * toast manager and launcher, and takes the rest from the parent.
   */
  private static final class MonitorComponentImpl implements com.alvero.youmonitor.injection.AppComponent {
    private final AppComponentImpl appComponent;

    private final MonitorComponentImpl monitorComponentImpl = this;

    Provider<com.alvero.ae.popup.FrameRegistry> fileSystemProvider;

    Provider<com.alvero.settings.ProfilerContext> appSettingsProvider;

    Provider<com.alvero.youmonitor.injection.AppComponent> monitorComponentProvider;

    Provider<com.alvero.youmonitor.panels.App> appProvider;

    Provider<com.alvero.toast.ToastManager> dispatcherProvider;

    Provider<com.alvero.eula.UiEulaGate> uiEulaGateProvider;

    Provider<com.alvero.eula.EulaGate> eulaManagerProvider;

    Provider<com.alvero.youmonitor.panels.ColumnSpec> columnSpecProvider;

    Provider<com.alvero.statistics.ActionDispatcher> actionDispatcherProvider;

    Provider<com.alvero.youmonitor.injection.AppLauncher> appLauncherProvider;

    Provider<AppExitHandler> registryProvider;

    Provider<com.alvero.ui.appearance.ThemeManager> licenseServiceProvider;

    Provider<com.alvero.youmonitor.config.Config> configProvider;

    Provider<RepositoryStore> repositoryStoreProvider;

    MonitorComponentImpl(AppComponentImpl appComponentParam) {
      this.appComponent = appComponentParam;
      initialize();

    }

    /**
     * The order differs from ServiceComponentImpl. The frame registry and app settings need no
     * self provider, so they come before monitorComponentProvider, which must still precede
     * appProvider and the later lines that take it.
     */
    private void initialize() {
      this.fileSystemProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.TaskRunnerFactory.create());
      this.appSettingsProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.AppSettingsFactory.create(appComponent.registryProvider));
      this.monitorComponentProvider = InstanceFactory.create(monitorComponentImpl);
      this.appProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.AppFactory.create(monitorComponentProvider));
      this.dispatcherProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.SessionFactory.create(appProvider, appComponent.uiModeProvider));
      // Not cached by itself; the DoubleCheck on the next line caches the instance, so
      // getEulaManager returns one UiEulaGate per monitor graph.
      this.uiEulaGateProvider = com.alvero.eula.UiEulaGateFactory.create(appComponent.appHomeProvider, appComponent.resourceOpenerProvider);
      // The raw Provider cast lets the UiEulaGate binding be stored and served where an EulaGate
      // is expected.
      this.eulaManagerProvider = DoubleCheck.provider((Provider) uiEulaGateProvider);
      this.columnSpecProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.ProcessMonitorFactory.create(appComponent.gatewayProvider, appComponent.iconSetProvider));
      this.actionDispatcherProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.ServiceFactory.create(dispatcherProvider, appComponent.registryProvider, appComponent.proxySettingsProvider, appComponent.configDirProvider, appComponent.saverProvider, appComponent.disposerProvider, appSettingsProvider));
      this.appLauncherProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.LifecycleFactory.create(monitorComponentProvider));
      this.registryProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.HandlerFactory.create(monitorComponentProvider));
      this.licenseServiceProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.CommandRouterFactory.create(appComponent.routerProvider, appComponent.iconSetProvider, appComponent.registryProvider, fileSystemProvider));
      this.configProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.ConfigStoreFactory.create(appComponent.configDirProvider, appComponent.saverProvider));
      // The repository store takes the monitor's config and column spec plus the parent's storage
      // providers, so configProvider and columnSpecProvider are assigned above.
      this.repositoryStoreProvider = DoubleCheck.provider(com.alvero.youmonitor.injection.MainControllerFactory.create(configProvider, columnSpecProvider, appComponent.configDirProvider, appComponent.saverProvider, appComponent.disposerProvider));
    }

    @Override
    public AppComponent getInjectionComponent() {
      // Returns the parent root graph, not a copy.
      return appComponent;
    }

    @Override
    public com.alvero.ae.popup.FrameRegistry getPopupManager() {
      return fileSystemProvider.get();
    }

    @Override
    public com.alvero.settings.ProfilerContext getAppSettings() {
      return appSettingsProvider.get();
    }

    @Override
    public com.alvero.toast.ToastManager getSession() {
      return dispatcherProvider.get();
    }

    @Override
    public com.alvero.youmonitor.panels.App getApp() {
      return appProvider.get();
    }

    @Override
    public com.alvero.eula.EulaGate getEulaManager() {
      return eulaManagerProvider.get();
    }

    /**
     * Returns the parent's cached IconSet.
     */
    @Override
    public IconSet getPreferences() {
      return appComponent.iconSetProvider.get();
    }

    @Override
    public com.alvero.youmonitor.panels.ColumnSpec getProcessMonitor() {
      return columnSpecProvider.get();
    }

    @Override
    public com.alvero.ae.ai.svgicons.Gateway getEventBus() {
      return appComponent.gatewayProvider.get();
    }

    @Override
    public com.alvero.registry.PreferenceStore getPrefStore() {
      return appComponent.registryProvider.get();
    }

    @Override
    public com.alvero.resource.ResourceOpener getRecorder() {
      return appComponent.resourceOpenerProvider.get();
    }

    @Override
    public SaveManager getStorage() {
      return appComponent.saverProvider.get();
    }

    @Override
    public com.alvero.statistics.ActionDispatcher getServiceHost() {
      return actionDispatcherProvider.get();
    }

    @Override
    public com.alvero.youmonitor.injection.AppLauncher getLauncher() {
      return appLauncherProvider.get();
    }

    /**
     * The AppExitHandler of this monitor graph, separate from any service graph's handler.
     */
    @Override
    public AppExitHandler getHandler() {
      return registryProvider.get();
    }

    @Override
    public com.alvero.ui.appearance.ThemeManager getCommandRouter() {
      return licenseServiceProvider.get();
    }

    @Override
    public RepositoryStore getMainController() {
      return repositoryStoreProvider.get();
    }
  }
}
