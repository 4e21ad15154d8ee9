/*
 * Dagger Factory that supplies AppLauncher, whose start() the component's start() calls, by
 * passing the component to AppModule.createLifecycle.
 */
package com.alvero.youmonitor.injection;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class LifecycleFactory implements Factory<AppLauncher> {
  /**
   * The component handed to the launcher.
   */
  private final Provider<AppComponent> componentProvider;

  private LifecycleFactory(Provider<AppComponent> componentProvider) {
    this.componentProvider = componentProvider;
  }

  @Override
  public AppLauncher get() {
    // Builds a new AppLauncher on each call; this class does no reuse across the scope.
    return provideLifecycle(componentProvider.get());
  }

  public static LifecycleFactory create(Provider<AppComponent> componentProvider) {
    return new LifecycleFactory(componentProvider);
  }

  public static AppLauncher provideLifecycle(AppComponent component) {
    // A null launcher raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule.createLifecycle(component));
  }
}
