package com.alvero.injection;

import com.alvero.ui.IconSet;
import com.alvero.ui.Controller;
import com.alvero.ui.SettingsStore;
import com.alvero.ui.ValueFormatterSetup;
import com.alvero.snapshot.ProfilerRunner;
import com.alvero.actions.ActionDispatcher;
import com.alvero.sessions.AgentRegistry;
import com.alvero.clr.DotNetProfilingController;
import com.alvero.common.Environment;
import com.alvero.annotations.NotNull;
import com.alvero.eula.BrokerEula;
import com.alvero.eula.EulaGate;
import com.alvero.installer.Monitor;
import com.alvero.license.ActivationService;
import com.alvero.license.LicenseHolder;
import com.alvero.net.ProxySettings;
import com.alvero.prefs.PreferenceStore;
import com.alvero.resource.ResourceOpener;
import com.alvero.settings.ProfilerContext;
import com.alvero.snapshot.SnapshotGuid;
import com.alvero.marker.ArrayPool;
import com.alvero.storage.SnapshotStore;
import com.alvero.threading.ThreadHolder;
import com.alvero.ui.FilterManager;
import com.alvero.ui.core.gateway.Gateway;
import com.alvero.ae.download.SnapshotManager;
import com.alvero.ui.glob.ReportStore;
import com.alvero.ui.licensing.LicenseService;
import com.alvero.ui.popup.Timer;
import com.alvero.toast.ToastManager;
import com.alvero.uicontrol.UiControlServer;

import dagger.Subcomponent;

/**
 * Scoped subcomponent. Each instance caches its own component-scoped objects and reaches
 * application singletons through getAppComponent().
 */
@ComponentScope
@Subcomponent(
  modules = AppModule.class
)
public interface ServiceComponent {
  @NotNull
  static ServiceComponent create(@NotNull UiMode mode) {
    return create(mode, new String[0]);
  }

  @NotNull
  static ServiceComponent create(@NotNull UiMode mode, @NotNull String[] args) {
    AppConfigModule confModule = new AppConfigModule(mode);
    // Arguments must be set on the module before build(). Argument and launch-arguments bindings
    // are derived from the module's data.
    confModule.setArgs(args);
    ServiceComponent component = DaggerAppComponent.builder().withParams(confModule).build().getMode().build();
    // Headless mode is set globally only after the graph is built. Only UiMode.HEADLESS turns it
    // on, and every other mode turns it off.
    Environment.setHeadless(mode == UiMode.HEADLESS);
    ValueFormatterSetup.init();
    return component;
  }

  @NotNull
  ToastManager getDispatcher();

  @NotNull
  Controller getController();

  @NotNull
  Timer getFileSystem();

  @NotNull
  SnapshotGuid getSnapshotGuid();

  @NotNull
  UiControlServer getUiControlServer();

  @NotNull
  ProfilerContext getAppSettings();

  @NotNull
  BrokerEula getBrokerEula();

  @NotNull
  DotNetProfilingController getClr();

  @NotNull
  LaunchArguments getLaunchArguments();

  @NotNull
  AppComponent getAppComponent();

  @NotNull
  AgentRegistry getAgentRegistry();

  @NotNull
  EulaGate getEulaManager();

  @NotNull
  FilterManager getFilterManager();

  @NotNull
  Gateway getAppConfig();

  @NotNull
  IconSet getIconSet();

  @NotNull
  Monitor getMonitor();

  @NotNull
  LicenseHolder getLicenseManager();

  @NotNull
  ActivationService getLicenseWebServices();

  @NotNull
  ArrayPool getArrayPool();

  @NotNull
  ProxySettings getProxySettings();

  @NotNull
  PreferenceStore getRegistry();

  @NotNull
  SnapshotStore getSnapshotStore();

  @NotNull
  ResourceOpener getResourceOpener();

  @NotNull
  SaveManager getSaver();

  @NotNull
  SnapshotManager getSnapshotManager();

  @NotNull
  SettingsStore getSettingsStore();

  @NotNull
  AppExitHandler getRegistryImpl();

  @NotNull
  ProfilerRunner getProfilerRunner();

  @NotNull
  ThreadHolder getThreadHolder();

  @NotNull
  AppLauncher getAppLauncher();

  @NotNull
  ActionDispatcher getActionDispatcher();

  @NotNull
  LicenseService getLicenseService();

  @NotNull
  ReportStore getReportStore();

  @Subcomponent.Builder
  interface Builder {
    ServiceComponent build();
  }

  /**
   * Delegates to this graph's AppExitHandler. The handler is created on first use if nothing has
   * requested it yet.
   */
  default void shutdown() {
    AppExitHandler handler = getRegistryImpl();
    handler.shutdown();
  }

  /**
   * Returns this so creation and start can be chained, as in create(mode).start().
   */
  default ServiceComponent start() {
    getAppLauncher().start();
    return this;
  }

  default void addExitListener(@NotNull ExitListener listener) {
    getRegistryImpl().addListener(listener);
  }
}
