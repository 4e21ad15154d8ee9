/*
 * Declares how the monitor subcomponent's objects are built, each marked @AppScope so Dagger makes
 * one per component. Several providers take the AppComponent itself, so App, AppLauncher and
 * ShutdownTask can reach other bindings later instead of through constructor arguments. The
 * dependencies chain: ActionDispatcher needs ToastManager, which needs App, so asking for the
 * dispatcher first builds App and sets MainFrameManager.instance. Two providers also write static
 * fields, and those fields hold the objects of the most recently built component.
 */
package com.alvero.youmonitor.injection;

import com.alvero.annotations.NotNull;
import com.alvero.eula.EulaGate;
import com.alvero.eula.UiEulaGate;
import com.alvero.injection.AppExitHandler;
import com.alvero.injection.ConfigLocation;
import com.alvero.injection.ConfigLocation.PathKind;
import com.alvero.injection.SaveManager;
import com.alvero.injection.UiMode;
import com.alvero.proxy.ProxySettings;
import com.alvero.registry.PreferenceStore;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.statistics.StatisticsConsentDialog;
import com.alvero.settings.ProfilerContext;
import com.alvero.ui.IconSet;
import com.alvero.ui.appearance.ThemeManager;
import com.alvero.ae.ai.svgicons.Gateway;
import com.alvero.ae.theme.scale.Router;
import com.alvero.ae.popup.FrameRegistry;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.toast.ToastManager;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.youmonitor.RepositoryStore;
import com.alvero.youmonitor.config.Config;
import com.alvero.youmonitor.panels.App;
import com.alvero.youmonitor.panels.ColumnSpec;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import java.io.File;

@Module
public abstract class AppModule {
  @AppScope
  @Provides
  @NotNull
  public static ToastManager createSession(@NotNull App app, @NotNull UiMode mode) {
    return new ToastManager(app, mode);
  }

  @AppScope
  @Provides
  @NotNull
  public static FrameRegistry createTaskRunner() {
    // Takes no dependencies, so its factory can be one shared instance.
    return new FrameRegistry();
  }

  @AppScope
  @Provides
  @NotNull
  public static ProfilerContext provideAppSettings(@NotNull PreferenceStore prefs) {
    return new ProfilerContext(prefs);
  }

  @AppScope
  @Provides
  @NotNull
  public static App createApp(@NotNull AppComponent component) {
    App app = new App(component);
    // Also published statically for the popup code
    MainFrameManager.instance = app;
    return app;
  }

  /**
   * No body: Dagger fills EulaGate with the UiEulaGate binding, so UiEulaGate must be injectable
   * in this graph.
   */
  @AppScope
  @Binds
  @NotNull
  public abstract EulaGate bindEulaManager(@NotNull UiEulaGate eulaGate);

  @AppScope
  @Provides
  @NotNull
  public static ColumnSpec createProcessMonitor(@NotNull Gateway eventBus, @NotNull IconSet preferences) {
    return new ColumnSpec(eventBus, preferences);
  }

  @AppScope
  @Provides
  @NotNull
  public static AppLauncher createLifecycle(@NotNull AppComponent component) {
    return new AppLauncher(component);
  }

  @AppScope
  @Provides
  @NotNull
  public static ActionDispatcher createService(@NotNull ToastManager session, @NotNull PreferenceStore prefStore, @NotNull ProxySettings configStore, @ConfigLocation(
  location = PathKind.CONFIG_DIR
) @NotNull File dir, @NotNull SaveManager storage, @NotNull DisposableContainer reporter, @NotNull ProfilerContext settings) {
    // Built as the concrete StatisticsConsentDialog but returned as ActionDispatcher; it gets the
    // CONFIG_DIR location, the same directory that Config and RepositoryStore receive.
    StatisticsConsentDialog service = new StatisticsConsentDialog(dir, storage, reporter, session, prefStore, configStore, settings);
    // Also published statically as the shared instance
    ActionDispatcher.instance = service;
    return service;
  }

  @AppScope
  @Provides
  @NotNull
  public static AppExitHandler createHandler(@NotNull AppComponent component) {
    // ShutdownTask handles exit and receives the whole component rather than single services.
    return new ShutdownTask(component);
  }

  @AppScope
  @Provides
  @NotNull
  public static ThemeManager createCommandRouter(@NotNull Router eventBus, @NotNull IconSet preferences, @NotNull PreferenceStore prefStore, @NotNull FrameRegistry runner) {
    // The FrameRegistry passed in is the scoped one from createTaskRunner, so the theme manager
    // and getPopupManager share it within one component.
    return new ThemeManager(eventBus, preferences, prefStore, runner);
  }

  @AppScope
  @Provides
  @NotNull
  public static Config createConfigStore(@ConfigLocation(
  location = PathKind.CONFIG_DIR
) @NotNull File dir, @NotNull SaveManager storage) {
    // Config and RepositoryStore receive the same directory and SaveManager, and RepositoryStore
    // takes this Config as its first argument.
    return new Config(dir, storage);
  }

  @AppScope
  @Provides
  @NotNull
  public static RepositoryStore createMainController(@NotNull Config storeOrigin, @NotNull ColumnSpec processMonitor, @ConfigLocation(
  location = PathKind.CONFIG_DIR
) @NotNull File dir, @NotNull SaveManager storage, @NotNull DisposableContainer reporter) {
    return new RepositoryStore(storeOrigin, processMonitor, dir, storage, reporter);
  }
}
