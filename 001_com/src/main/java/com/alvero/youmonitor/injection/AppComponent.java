/*
 * Sets up the monitor's Dagger subcomponent and starts it. create() builds the parent injection
 * graph in UI mode, derives this subcomponent from it, then sets process-wide switches before
 * returning it. The accessors expose objects from this subcomponent and its parent. The two
 * default aliases forward to another accessor, so both names give the same instance. Call start()
 * after creation: it forwards to the launcher, which was built with this component and so can
 * reach any other binding through it.
 */
package com.alvero.youmonitor.injection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.eula.EulaGate;
import com.alvero.injection.AppConfigModule;
import com.alvero.injection.AppExitHandler;
import com.alvero.injection.DaggerAppComponent;
import com.alvero.injection.SaveManager;
import com.alvero.injection.UiMode;
import com.alvero.registry.PreferenceStore;
import com.alvero.resource.ResourceOpener;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.settings.ProfilerContext;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueFormatterSetup;
import com.alvero.ui.appearance.ThemeManager;
import com.alvero.ae.ai.svgicons.Gateway;
import com.alvero.ae.popup.FrameRegistry;
import com.alvero.toast.ToastManager;
import com.alvero.youmonitor.RepositoryStore;
import com.alvero.youmonitor.panels.App;
import com.alvero.youmonitor.panels.ColumnSpec;

import dagger.Subcomponent;

@AppScope
@Subcomponent(modules = AppModule.class)
public interface AppComponent {
  @NotNull
  static AppComponent create() {
    // The parent graph is built with UiMode.UI, and this subcomponent comes from its getMonitor()
    // builder, so it can use the parent's bindings.
    com.alvero.injection.AppComponent component = DaggerAppComponent.builder().withParams(new AppConfigModule(UiMode.UI)).build();
    AppComponent monitor = component.getMonitor().build();
    // Checks are switched on only when running headless
    Preconditions2.setEnabled(component.getSettings() == UiMode.HEADLESS);
    // Formatter setup runs after both graphs exist but before the caller gets the component, so
    // anything reached from start() runs after it.
    ValueFormatterSetup.initFormatters();
    return monitor;
  }

  @NotNull
  com.alvero.injection.AppComponent getInjectionComponent();

  /** The parent graph, under the name the monitor's classes use. */
  @NotNull
  default com.alvero.injection.AppComponent getEnvironment() { return getInjectionComponent(); }

  @NotNull
  FrameRegistry getPopupManager();

  @NotNull
  default FrameRegistry getTaskRunner() { return getPopupManager(); }

  @NotNull
  ProfilerContext getAppSettings();

  @NotNull
  ToastManager getSession();

  @NotNull
  App getApp();

  @NotNull
  EulaGate getEulaManager();

  @NotNull
  IconSet getPreferences();

  @NotNull
  ColumnSpec getProcessMonitor();

  @NotNull
  Gateway getEventBus();

  @NotNull
  PreferenceStore getPrefStore();

  @NotNull
  ResourceOpener getRecorder();

  @NotNull
  SaveManager getStorage();

  @NotNull
  ActionDispatcher getServiceHost();

  @NotNull
  AppLauncher getLauncher();

  @NotNull
  AppExitHandler getHandler();

  @NotNull
  ThemeManager getCommandRouter();

  @NotNull
  RepositoryStore getMainController();

  default void start() {
    this.getLauncher().start();
  }

  @Subcomponent.Builder
  interface Builder {
    AppComponent build();
  }
}
