/*
 * Dagger module whose static @Provides methods build the application's services. Each is bound
 * with @ComponentScope, so a component hands out one shared instance per type. Providers are wired
 * by parameter type, and @ConfigLocation qualifiers tell apart the application home directory, the
 * config directory and the launch arguments. Several bindings choose their concrete class from
 * UiMode: HEADLESS gets the file-based EULA, license and usage-report variants, and other modes
 * get the UI-backed ones. Two providers also publish their result to static fields, so those
 * fields are set only after Dagger has built the matching binding.
 */
package com.alvero.injection;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.statistics.UsageReportFile;
import com.alvero.statistics.StatisticsConsentDialog;
import com.alvero.download.SnapshotDownloader;
import com.alvero.ui.appearance.ThemeManager;
import com.alvero.ae.download.SnapshotManager;
import com.alvero.ui.popup.PopupContext;
import com.alvero.ae.popup.FrameRegistry;
import com.alvero.ae.theme.scale.Router;
import com.alvero.storage.SnapshotStore;
import com.alvero.support.RandomStrings;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.ui.IconSet;
import com.alvero.annotations.NotNull;
import com.alvero.clr.DotNetProfilingController;
import com.alvero.ui.glob.ReportStore;
import com.alvero.ae.glob.FrozenThreadIgnoreList;
import com.alvero.connection.RemoteHostStore;
import com.alvero.eula.BrokerEula;
import com.alvero.eula.EulaGate;
import com.alvero.eula.UiEulaGate;
import com.alvero.eula.UnacceptedEulaGate;
import com.alvero.sessions.AgentRegistry;
import com.alvero.installer.IdeIntegration;
import com.alvero.license.ActivationService;
import com.alvero.license.FileActivation;
import com.alvero.license.LicenseHolder;
import com.alvero.license.LicenseRefresher;
import com.alvero.marker.ArrayPool;
import com.alvero.resource.ResourceOpener;
import com.alvero.snapshot.SnapshotGuid;
import com.alvero.snapshot.ProfilerRunner;
import com.alvero.proxy.ProxySettings;
import com.alvero.toast.ToastManager;
import com.alvero.uicontrol.UiControlServer;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.SnapshotHistory;
import com.alvero.snapshot.ObfuscatorSettingsStore;
import com.alvero.snapshot.SnapshotLoader;
import com.alvero.ui.FilterManager;
import com.alvero.ui.ProfileModelPanel;
import com.alvero.ui.SetsStore;
import com.alvero.settings.ProfilerContext;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

@Module
public abstract class AppModule {
  @Provides @ComponentScope @NotNull
  static SnapshotGuid provideAppGuid(@NotNull PreferenceStore settings) {
    // An empty stored value, including the "" default when the key is absent, triggers generation.
    // A 20-character random string is then written back under "app-guid", so later launches reuse
    // the same id instead of making a new one.
    String guid = settings.getString("app-guid", "");
    if (guid.isEmpty()) {
      guid = RandomStrings.generate(20);
      settings.setString("app-guid", guid);
    }
    return new SnapshotGuid(guid);
  }

  /**
   * ToastManager depends on ProfileModelPanel, so requesting it also runs provideMainService and
   * sets PopupContext.mainService if that has not happened yet.
   */
  @Provides @ComponentScope @NotNull
  public static ToastManager provideCoordinator(
          @NotNull ProfileModelPanel mainService,
          @NotNull UiMode config) {
    return new ToastManager(mainService, config);
  }

  @Provides @ComponentScope @NotNull
  public static FrameRegistry provideTimer() {
    return new FrameRegistry();
  }

  @Provides @ComponentScope @NotNull
  public static ProfilerContext provideAppSettings(@NotNull PreferenceStore settingsStore) {
    return new ProfilerContext(settingsStore);
  }

  @Provides @ComponentScope @NotNull
  public static SnapshotHistory provideSnapshotHistory(@NotNull PreferenceStore preferences) {
    return new SnapshotHistory(preferences);
  }

  /**
   * Dagger resolves every parameter before the body runs, so resourceOpener is built even in
   * HEADLESS mode, where only appHome is used.
   */
  @Provides @ComponentScope @NotNull
  public static EulaGate provideFileStore(
          @NotNull UiMode config,
          @ConfigLocation(location = ConfigLocation.PathKind.APP_HOME) @NotNull File appHome,
          @NotNull ResourceOpener resourceOpener
  ) {
    return config == UiMode.HEADLESS
           ? new UnacceptedEulaGate(appHome)
           : new UiEulaGate(appHome, resourceOpener);
  }

  @Provides
  @ComponentScope
  @NotNull
  public static ArrayPool provideSystemInfo() {
      return new ArrayPool();
  }

  @Provides
  @ComponentScope
  @NotNull
  public static BrokerEula provideDataStore(
          @ConfigLocation(location = ConfigLocation.PathKind.APP_HOME) @NotNull File appHome,
          @NotNull ResourceOpener resourceOpener) {
      return new BrokerEula(appHome, resourceOpener);
  }

  /**
   * The COMMAND_LINE_ARGS qualifier marks the String[] binding that holds the launch arguments.
   * The resulting LaunchArguments is reused by IdeIntegration and DotNetProfilingController.
   */
  @Provides @ComponentScope @NotNull
  public static LaunchArguments provideCommandLine(
          @ConfigLocation(location = ConfigLocation.PathKind.COMMAND_LINE_ARGS) @NotNull String[] args) {
    return new LaunchArguments(args);
  }

  @Provides @ComponentScope @NotNull
  public static FilterManager provideFilterManager(
          @NotNull ConfigStore configStore,
          @NotNull SaveManager saveManager
  ) {
    return new FilterManager(configStore, saveManager);
  }

  @Provides
  @ComponentScope
  @NotNull
  public static IdeIntegration provideSessionHandler(
          @NotNull ServiceComponent component,
          @NotNull LaunchArguments args)
  {
      return new IdeIntegration(component, args);
  }

  @Provides
  @ComponentScope
  @NotNull
  public static LicenseHolder provideProfilingService(
          @NotNull UiMode config,
          @ConfigLocation(location = ConfigLocation.PathKind.APP_HOME) @NotNull File appHome,
          @NotNull ProfileModelPanel mainService,
          @NotNull ToastManager coordinator,
          @NotNull PreferenceStore settings,
          @NotNull DisposableContainer disposer,
          @NotNull ProxySettings proxySettings,
          @NotNull IconSet iconSet,
          @NotNull ActivationService licenseWebServices)
  {
    // As with the EULA gate, the UI-side arguments such as mainService, coordinator and iconSet
    // are constructed before the mode check. This happens even though the HEADLESS branch passes
    // only appHome, disposer and licenseWebServices to FileActivation.
    return config == UiMode.HEADLESS
           ? new FileActivation(appHome, disposer, licenseWebServices)
           : new LicenseRefresher(appHome, mainService, coordinator, settings, disposer,
            proxySettings, iconSet, licenseWebServices);
  }

  /**
   * ActivationService takes the ProfilerContext built by provideAppSettings, so within a component
   * it reads the same settings instance as every other holder of ProfilerContext.
   */
  @Provides @ComponentScope @NotNull
  public static ActivationService provideLicenseWebServices(@NotNull ProfilerContext profilerContext) {
    return new ActivationService(profilerContext);
  }

  @Provides
  @ComponentScope
  @NotNull
  public static ProfileModelPanel provideMainService(
          @NotNull ServiceComponent component
  ) {
      ProfileModelPanel mainService = new ProfileModelPanel(component);
      // Storing the panel in the static PopupContext.mainService makes it reachable from code
      // outside the graph. The field stays unset until something first requests ProfileModelPanel,
      // and if a second component builds its own panel, the later assignment replaces the earlier
      // one.
      PopupContext.mainService = mainService;
      return mainService;
  }

  /**
   * The CONFIG_DIR qualifier selects a different File binding from APP_HOME. Changing the
   * qualifier would point the store at the other directory without any compile error.
   */
  @Provides
  @ComponentScope
  @NotNull
  public static ReportStore provideSettingsStore(
          @ConfigLocation(location = ConfigLocation.PathKind.CONFIG_DIR) @NotNull File configDir,
          @NotNull SaveManager saveManager
  ) {
    return new ReportStore(configDir, saveManager);
  }

  @Provides
  @ComponentScope
  @NotNull
  public static FrozenThreadIgnoreList provideFrozenThreadIgnoreList(
          @ConfigLocation(location = ConfigLocation.PathKind.CONFIG_DIR) @NotNull File configDir,
          @NotNull SaveManager saveManager
  ) {
    return new FrozenThreadIgnoreList(configDir, saveManager);
  }

  @Provides
  @ComponentScope
  @NotNull
  public static RemoteHostStore provideRemoteHostStore(
          @ConfigLocation(location = ConfigLocation.PathKind.CONFIG_DIR) @NotNull File configDir,
          @NotNull SaveManager saveManager
  ) {
    return new RemoteHostStore(configDir, saveManager);
  }

  @Provides @ComponentScope @NotNull
  public static ObfuscatorSettingsStore provideObfuscatorSettingsStore(@NotNull PreferenceStore preferences) {
    return new ObfuscatorSettingsStore(preferences);
  }

  /**
   * SnapshotLoader's parameters pull in FilterManager, the mode-chosen LicenseHolder,
   * AgentRegistry and the two preference-backed stores. Asking for it therefore builds each of
   * those first, unless the component already holds them.
   */
  @Provides @ComponentScope @NotNull
  public static SnapshotLoader provideSnapshotLoader(
          @NotNull FilterManager filterManager,
          @NotNull LicenseHolder licenseManager,
          @NotNull AgentRegistry agentRegistry,
          @NotNull SnapshotHistory snapshotHistory,
          @NotNull ObfuscatorSettingsStore obfuscatorSettings
  ) {
    return new SnapshotLoader(filterManager, licenseManager, agentRegistry, snapshotHistory, obfuscatorSettings);
  }

  @Provides @ComponentScope @NotNull
  public static AppLauncher provideProcessMonitor(
          @NotNull ServiceComponent component
  ) {
    return new AppLauncher(component);
  }

  @Provides @ComponentScope @NotNull
  public static SnapshotManager provideEventDispatcher(
          @NotNull ServiceComponent component
  ) {
    return new SnapshotManager(component);
  }

  @Provides @ComponentScope @NotNull
  public static SetsStore provideTaskScheduler(
          @NotNull ConfigStore configStore,
          @NotNull SaveManager saveManager,
          @NotNull ResourceOpener resourceOpener
  ) {
    return new SetsStore(configStore, saveManager, resourceOpener);
  }

  @Provides @ComponentScope @NotNull
  public static AppExitHandler provideNotificationService(
          @NotNull ServiceComponent component
  ) {
    // The binding is declared as AppExitHandler, but the concrete instance is a ShutdownHandler.
    // Consumers such as the DotNetProfilingController provider receive it through the
    // AppExitHandler type.
    return new ShutdownHandler(component);
  }

  /**
   * ProfilerRunner gets the same component-scoped FilterManager, SnapshotManager, LicenseHolder
   * and AgentRegistry instances that other providers here receive, so any state held in them is
   * common to all their users.
   */
  @Provides @ComponentScope @NotNull
  public static ProfilerRunner provideProfilingContext(
          @NotNull FilterManager filterManager,
          @NotNull SnapshotManager snapshotManager,
          @NotNull LicenseHolder licenseHolder,
          @NotNull ToastManager toastManager,
          @NotNull ConfigStore configStore,
          @NotNull AgentRegistry agentRegistry,
          @NotNull SaveManager saveManager,
          @NotNull DisposableContainer disposable
  ) {
      return new ProfilerRunner(filterManager, snapshotManager, licenseHolder,
              toastManager, configStore, agentRegistry, saveManager, disposable);
  }

  @Provides @ComponentScope @NotNull
  public static SnapshotDownloader provideStatsCollector(
          @NotNull ServiceComponent component
  ) {
    return new SnapshotDownloader(component);
  }

  /**
   * Both variants share configDir, saveManager, disposable, settings and the PreferenceStore
   * passed as archiveWriter. consoleWriter and proxySettings are still built in HEADLESS mode,
   * because Dagger resolves them before the check.
   */
  @Provides
  @ComponentScope
  @NotNull
  public static ActionDispatcher provideAgentConnection(
          @NotNull UiMode  config,
          @NotNull ToastManager consoleWriter,
          @NotNull PreferenceStore archiveWriter,
          @NotNull ProxySettings proxySettings,
          @ConfigLocation(location = ConfigLocation.PathKind.CONFIG_DIR) @NotNull File configDir,
          @NotNull SaveManager saveManager,
          @NotNull DisposableContainer disposable,
          @NotNull ProfilerContext settings
  ) {
    // Sets the static current dispatcher as a side effect, so ActionDispatcher.instance is valid
    // only after this provider has run. Headless mode gets no toast or proxy dependencies.
    return ActionDispatcher.instance = config == UiMode.HEADLESS
            ? new UsageReportFile(configDir, saveManager, disposable, archiveWriter, settings)
            : new StatisticsConsentDialog(configDir, saveManager, disposable,
                    consoleWriter, archiveWriter, proxySettings, settings);
  }

  /**
   * ThemeManager takes the FrameRegistry produced by provideTimer, which the component shares with
   * any other user of that type.
   */
  @Provides @ComponentScope @NotNull
  public static ThemeManager provideUpdateChecker(
          @NotNull Router router,
          @NotNull IconSet iconSet,
          @NotNull PreferenceStore preferenceStore,
          @NotNull FrameRegistry timer
  ) {
    return new ThemeManager(router, iconSet, preferenceStore, timer);
  }

  @Provides @ComponentScope @NotNull
  public static UiControlServer provideSessionStorage(
          @NotNull ServiceComponent component
  ) {
    return new UiControlServer(component);
  }

  /**
   * AgentRegistry receives the shared ScheduledExecutorService and DisposableContainer. Its
   * binding is reused by provideSnapshotLoader and provideProfilingContext, so both see the same
   * registry.
   */
  @Provides @ComponentScope @NotNull
  public static AgentRegistry provideScheduler(
          @NotNull ScheduledExecutorService scheduler, @NotNull DisposableContainer disposable) {
    return new AgentRegistry(scheduler, disposable);
  }

  @Provides @ComponentScope @NotNull
  public static DotNetProfilingController provideAgentLauncher(
          @NotNull PreferenceStore settingsStore,
          @NotNull AppExitHandler notificationService,
          @NotNull DisposableContainer disposable,
          @NotNull LaunchArguments commandLine,
          @NotNull ToastManager coordinator
  ) {
    return new DotNetProfilingController(
            settingsStore, notificationService, disposable, commandLine, coordinator);
  }

  /**
   * Like ReportStore, FrozenThreadIgnoreList and RemoteHostStore above, this store is rooted at
   * the CONFIG_DIR location and handed the shared SaveManager. It does not use the APP_HOME
   * directory that the EULA and license providers use.
   */
  @Provides @ComponentScope @NotNull
  public static SnapshotStore provideSnapshotStore(
          @ConfigLocation(location = ConfigLocation.PathKind.CONFIG_DIR) @NotNull File configDir,
          @NotNull SaveManager saveManager) {
    return new SnapshotStore(configDir, saveManager);
  }
}
