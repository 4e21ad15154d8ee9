/*
 * Dagger Factory with ProfilerScope metadata that supplies the AppLauncher through
 * AppModule.provideProcessMonitor, passing it the ServiceComponent resolved from its provider on
 * each get().
 */
package com.alvero.injection;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class StarterFactory implements Factory<AppLauncher> {
  private final Provider<ServiceComponent> component;

  private StarterFactory(Provider<ServiceComponent> component) {
    this.component = component;
  }

  @Override
  public AppLauncher get() {
    return provideStarter(component.get());
  }

  public static StarterFactory create(Provider<ServiceComponent> component) {
    return new StarterFactory(component);
  }

  /**
   * A null from provideProcessMonitor is turned into a NullPointerException rather than returned.
   */
  public static AppLauncher provideStarter(ServiceComponent component) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideProcessMonitor(component));
  }
}
