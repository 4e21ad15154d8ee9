/*
 * Declares the main application graph as a child component, along with the static entry points
 * that build it. createWithArgs builds the root graph from an AppConfigModule, derives this child
 * from it, then sets the global checks and the value formatters. Most default methods are aliases
 * that return the same cached object as a primary getter, so callers using different names share
 * one instance. shutdown, start, handleEvent and addExitListener send lifecycle calls through the
 * AppExitHandler and AppLauncher bindings.
 */
package com.alvero.injection;

import com.alvero.ui.IconSet;
import com.alvero.ui.MainFrame;
import com.alvero.ui.ProfileModelPanel;
import com.alvero.ui.SetsStore;
import com.alvero.ui.ValueFormatterSetup;
import com.alvero.snapshot.ProfilerRunner;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.sessions.AgentRegistry;
import com.alvero.sessions.SessionOpener;
import com.alvero.clr.DotNetProfilingController;
import com.alvero.annotations.Preconditions2;
import com.alvero.annotations.NotNull;
import com.alvero.eula.BrokerEula;
import com.alvero.eula.EulaGate;
import com.alvero.installer.IdeIntegration;
import com.alvero.license.ActivationService;
import com.alvero.license.LicenseHolder;
import com.alvero.proxy.ProxySettings;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.SnapshotHistory;
import com.alvero.resource.ResourceOpener;
import com.alvero.settings.ProfilerContext;
import com.alvero.snapshot.SnapshotGuid;
import com.alvero.marker.ArrayPool;
import com.alvero.storage.SnapshotStore;
import com.alvero.download.SnapshotDownloader;
import com.alvero.ui.FilterManager;
import com.alvero.ae.ai.svgicons.Gateway;
import com.alvero.ae.download.SnapshotManager;
import com.alvero.ui.glob.ReportStore;
import com.alvero.ui.appearance.ThemeManager;
import com.alvero.ae.popup.FrameRegistry;
import com.alvero.toast.ToastManager;
import com.alvero.uicontrol.UiControlServer;

import dagger.Subcomponent;

/**
 * Each instance keeps its own cached bindings, so objects from one ServiceComponent are not shared
 * with another.
 */
@ComponentScope
@Subcomponent(
  modules = AppModule.class
)
public interface ServiceComponent {
  /**
   * With an empty argument array, every option lookup in LaunchArguments falls back to the Y_UI_
   * environment variables.
   */
  @NotNull
  static ServiceComponent create(@NotNull UiMode mode) {
    return createWithArgs(mode, new String[0]);
  }

  @NotNull
  static ServiceComponent createWithArgs(@NotNull UiMode mode, @NotNull String[] args) {
    // One module object backs the root graph's mode, app home, config dir and arguments.
    AppConfigModule confModule = new AppConfigModule(mode);
    confModule.setArgs(args);
    // Builds the root graph and then its service child at once; the root stays reachable through
    // getAppComponent.
    ServiceComponent component = DaggerAppComponent.builder().withParams(confModule).build().getMode().build();
    // A global switch: on only for HEADLESS, off for every other mode, so the component created
    // last decides it.
    Preconditions2.setEnabled(mode == UiMode.HEADLESS);
    // Runs after the graph exists, and again on every create call.
    ValueFormatterSetup.initFormatters();
    return component;
  }

  @NotNull
  ToastManager getDispatcher();

  /**
   * The one main window panel of this graph; many defaults below are aliases of it.
   */
  @NotNull
  ProfileModelPanel getEq();

  @NotNull
  ProfileModelPanel getMainWindow();

  /**
   * getWindowManager, getFileChooserState, getView, getDialogParent and the other panel aliases
   * all return the getEq panel.
   */
  @NotNull
  default ProfileModelPanel getWindowManager() {
    return getEq();
  }

  @NotNull
  default ProfileModelPanel getFileChooserState() {
    return getEq();
  }

  /** The window manager, asked about the screen the application runs on. */
  @NotNull
  default ProfileModelPanel getEnvQuirks() {
    return getEq();
  }

  @NotNull
  FrameRegistry getFileSystem();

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
  AgentRegistry getSessionManager();

  @NotNull
  AgentRegistry getSessionRegistry();

  /**
   * Alias of getAgentRegistry; same cached registry.
   */
  @NotNull
  default AgentRegistry getOpenSnapshots() {
    return getAgentRegistry();
  }

  @NotNull
  EulaGate getEulaManager();

  @NotNull
  FilterManager getFilterManager();

  @NotNull
  Gateway getAppConfig();

  /**
   * Alias of getAppConfig, which returns the parent's Gateway.
   */
  @NotNull
  default Gateway getIconLoader() {
    return getAppConfig();
  }

  @NotNull
  IconSet getIconSet();

  @NotNull
  IdeIntegration getIdeNavigator();

  @NotNull
  default IdeIntegration getIdePluginInstaller() {
    return getIdeNavigator();
  }

  /**
   * These IconSet aliases all return getIconSet, the parent's single cached icon set.
   */
  @NotNull
  default IconSet getIcons() {
    return getIconSet();
  }

  @NotNull
  default IconSet getUiContext() {
    return getIconSet();
  }

  @NotNull
  default IconSet getOwner() {
    return getIconSet();
  }

  @NotNull
  default IconSet getProfilingSession() {
    return getIconSet();
  }

  @NotNull
  default IconSet getTheme() {
    return getIconSet();
  }

  @NotNull
  default IconSet getDisplayOptions() {
    return getIconSet();
  }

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

  /**
   * Alias of getRegistry; same PreferenceStore as the parent graph.
   */
  @NotNull
  default PreferenceStore getPreferences() {
    return getRegistry();
  }

  @NotNull
  SnapshotStore getSnapshotStore();

  @NotNull
  ResourceOpener getResourceOpener();

  @NotNull
  default ResourceOpener getWindow() {
    return getResourceOpener();
  }

  @NotNull
  SaveManager getSaver();

  @NotNull
  SnapshotHistory getSnapshotHistory();

  @NotNull
  default SnapshotHistory getRecentSnapshots() {
    return getSnapshotHistory();
  }

  @NotNull
  default SnapshotHistory getRenameListener() {
    return getSnapshotHistory();
  }

  @NotNull
  SnapshotManager getSnapshotManager();

  /**
   * Both aliases return the one cached SnapshotManager of this graph.
   */
  @NotNull
  default SnapshotManager getSnapshotDirs() {
    return getSnapshotManager();
  }

  @NotNull
  default SnapshotManager getFileAnnotations() {
    return getSnapshotManager();
  }

  @NotNull
  SetsStore getPredefinedSets();

  @NotNull
  AppExitHandler getRegistryImpl();

  @NotNull
  ProfilerRunner getProfilerRunner();

  @NotNull
  SnapshotDownloader getDownloader();

  @NotNull
  AppLauncher getAppLauncher();

  @NotNull
  ActionDispatcher getUsageStatistics();

  @NotNull
  ThemeManager getAs();

  @NotNull
  ReportStore getReportStore();

  com.alvero.ae.glob.FrozenThreadIgnoreList getFrozenThreadIgnoreList();

  /** The saved remote hosts ("Monitor applications" list); the connection wizard registers new ones here. */
  @NotNull
  com.alvero.connection.RemoteHostStore getConnectionStore();

  @NotNull
  default com.alvero.connection.RemoteHostStore getConnectionManager() { return getConnectionStore(); }

  /** Deobfuscator settings per snapshot file; also where downloads and captures record theirs. */
  @NotNull
  com.alvero.snapshot.ObfuscatorSettingsStore getObfuscatorSettingsStore();

  @NotNull
  default com.alvero.snapshot.ObfuscatorSettingsStore getMappingRegistry() { return getObfuscatorSettingsStore(); }

  @NotNull
  default com.alvero.snapshot.ObfuscatorSettingsStore getSnapshotSources() { return getObfuscatorSettingsStore(); }

  @NotNull
  com.alvero.snapshot.SnapshotLoader getSnapshotLoader();

  /** The snapshot list the download dialog refreshes when it closes. */
  @NotNull
  default com.alvero.snapshot.SnapshotSession getSnapshotSession() { return getSnapshotManager(); }

  /** Where captured snapshots are recorded: the recent snapshot list. */
  @NotNull
  default SnapshotHistory getSnapshotRegistry() { return getSnapshotHistory(); }

  /** Opens what an IDE asks for over the UI control port: a snapshot file, or a session by its search id. */
  @NotNull
  default SessionOpener getNavigator() { return getSessionOpener(); }

  /** Application-wide services (executor, disposer) of the parent graph. */
  @NotNull
  default AppComponent getServices() { return getAppComponent(); }

  /**
   * Alias of getEq, like the other panel getters.
   */
  @NotNull
  default ProfileModelPanel getView() { return getEq(); }

  /** The window manager, asked for the active frame's tab of a snapshot (actions/CompareSnapshotAction). */
  @NotNull
  default ProfileModelPanel getUiManager() { return getEq(); }

  // Getters under the names further callers use, typed from their calls.
  default IconSet mainFrame() { return getIconSet(); }

  /**
   * Alias of getRegistry, as is getLifetime.
   */
  default PreferenceStore preferences() { return getRegistry(); }

  default ProfileModelPanel fileChooser() { return getEq(); }

  default ResourceOpener notifications() { return getResourceOpener(); }

  default PreferenceStore getLifetime() { return getRegistry(); }

  default IconSet getActionManager() { return getIconSet(); }

  default ProfileModelPanel getProfileModelPanel() { return getEq(); }

  default AgentRegistry getSessionList() { return getAgentRegistry(); }

  default SnapshotGuid getInstallation() { return getSnapshotGuid(); }

  default IconSet getFrame() { return getIconSet(); }

  default IconSet getUiResources() { return getIconSet(); }

  default IconSet getResources() { return getIconSet(); }

  default IconSet getContext() { return getIconSet(); }

  default IconSet getDisplay() { return getIconSet(); }

  default IconSet getStyles() { return getIconSet(); }

  default IconSet getSettings() { return getIconSet(); }

  default IconSet getDialogOwner() { return getIconSet(); }

  default IconSet getDirectory() { return getIconSet(); }

  default ProfileModelPanel getDialogParent() { return getEq(); }

  default IconSet getParentComponent() { return getIconSet(); }

  default ProfileModelPanel getFileHistory() { return getEq(); }

  /** Opens a frame's source in the IDE (ae/threaddump/ThreadViews). */
  default IdeIntegration getSourceNavigator() { return getIdeNavigator(); }

  /**
   * No setters: the parent supplies everything, and AppComponent.getMode() returns this builder.
   */
  @Subcomponent.Builder
  interface Builder {
    ServiceComponent build();
  }

  /**
   * Hands shutdown to this graph's AppExitHandler.
   */
  default void shutdown() {
    AppExitHandler handler = getRegistryImpl();
    handler.shutdown();
  }

  /**
   * Starts the AppLauncher and returns this component, so create(mode).start() chains.
   */
  default ServiceComponent start() {
    getAppLauncher().start();
    return this;
  }

  /**
   * Ends the process with the given code through this graph's AppExitHandler, which shuts down
   * (saves and disposes) first.
   */
  default void handleEvent(@NotNull ExitCode exitCode) {
    getRegistryImpl().exit(exitCode);
  }

  /**
   * The main window's frame; the window manager creates it on first use.
   */
  @NotNull
  default MainFrame getMainFrame() {
    // The frame comes from the getEq panel's model, so it belongs to this graph's one main window.
    return getEq().getModel();
  }

  /** The main window as the view factory the memory actions open their dialogs over (actions/InstancesByClassAction). */
  @NotNull
  default com.alvero.ui.ViewFactory getViewFactory() {
    // Returns getMainFrame's result, so MainFrame must also be a ViewFactory.
    return getMainFrame();
  }

  /**
   * Not cached: each call, including calls through getNavigator, makes a new SessionOpener bound
   * to this component.
   */
  @NotNull
  default SessionOpener getSessionOpener() {
    return new SessionOpener(this);
  }

  /**
   * What ends this graph's life: the AppExitHandler that shuts down and exits the process.
   */
  @NotNull
  default AppExitHandler getLifecycle() {
    return getRegistryImpl();
  }

  /**
   * Listeners are registered on this graph's AppExitHandler only, not on any other graph's.
   */
  default void addExitListener(@NotNull ExitListener listener) {
    getRegistryImpl().addListener(listener);
  }
}
