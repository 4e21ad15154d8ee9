/*
 * Dagger Factory that supplies ThemeManager by resolving four providers and passing their values
 * to AppModule.createCommandRouter. The providers are stored when the factory is built and
 * resolved only when get() runs, so the dependencies need not exist yet when the factory is made.
 */
package com.alvero.youmonitor.injection;

import com.alvero.registry.PreferenceStore;
import com.alvero.ui.IconSet;
import com.alvero.ui.appearance.ThemeManager;
import com.alvero.ae.theme.scale.Router;
import com.alvero.ae.popup.FrameRegistry;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class CommandRouterFactory implements Factory<ThemeManager> {
  /**
   * Supplies the Router that becomes the eventBus argument.
   */
  private final Provider<Router> busProvider;

  private final Provider<IconSet> preferencesProvider;

  private final Provider<PreferenceStore> prefStoreProvider;

  private final Provider<FrameRegistry> runnerProvider;

  private CommandRouterFactory(Provider<Router> busProvider,
      Provider<IconSet> preferencesProvider, Provider<PreferenceStore> prefStoreProvider,
      Provider<FrameRegistry> runnerProvider) {
    this.busProvider = busProvider;
    this.preferencesProvider = preferencesProvider;
    this.prefStoreProvider = prefStoreProvider;
    this.runnerProvider = runnerProvider;
  }

  @Override
  public ThemeManager get() {
    // Arguments follow the order of createCommandRouter: router, icon set, preference store, frame
    // registry. Each get() builds a new ThemeManager.
    return provideCommandRouter(busProvider.get(), preferencesProvider.get(), prefStoreProvider.get(), runnerProvider.get());
  }

  public static CommandRouterFactory create(Provider<Router> busProvider,
      Provider<IconSet> preferencesProvider, Provider<PreferenceStore> prefStoreProvider,
      Provider<FrameRegistry> runnerProvider) {
    // The only way to build the factory, since the constructor is private.
    return new CommandRouterFactory(busProvider, preferencesProvider, prefStoreProvider, runnerProvider);
  }

  public static ThemeManager provideCommandRouter(Router eventBus, IconSet preferences,
      PreferenceStore prefStore, FrameRegistry runner) {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.createCommandRouter(eventBus, preferences, prefStore, runner));
  }
}
