/*
 * Dagger Factory that supplies ColumnSpec: on each get() it resolves a Gateway and an IconSet from
 * providers and passes them to AppModule.createProcessMonitor.
 */
package com.alvero.youmonitor.injection;

import com.alvero.ui.IconSet;
import com.alvero.ae.ai.svgicons.Gateway;
import com.alvero.youmonitor.panels.ColumnSpec;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class ProcessMonitorFactory implements Factory<ColumnSpec> {
  /**
   * Gateway source; its value becomes the eventBus argument.
   */
  private final Provider<Gateway> eventBusProvider;

  /**
   * IconSet source; its value becomes the preferences argument.
   */
  private final Provider<IconSet> preferencesProvider;

  private ProcessMonitorFactory(Provider<Gateway> eventBusProvider,
      Provider<IconSet> preferencesProvider) {
    this.eventBusProvider = eventBusProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ColumnSpec get() {
    // Each call builds a new ColumnSpec, the type RepositoryStore also takes through
    // MainControllerFactory.
    return provideProcessMonitor(eventBusProvider.get(), preferencesProvider.get());
  }

  public static ProcessMonitorFactory create(Provider<Gateway> eventBusProvider,
      Provider<IconSet> preferencesProvider) {
    return new ProcessMonitorFactory(eventBusProvider, preferencesProvider);
  }

  public static ColumnSpec provideProcessMonitor(Gateway eventBus, IconSet preferences) {
    // A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.createProcessMonitor(eventBus, preferences));
  }
}
