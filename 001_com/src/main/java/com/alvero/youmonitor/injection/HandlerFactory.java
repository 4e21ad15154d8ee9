/*
 * Dagger Factory that supplies the AppExitHandler, which AppModule.createHandler builds as a
 * ShutdownTask over the component from the provider.
 */
package com.alvero.youmonitor.injection;

import com.alvero.injection.AppExitHandler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class HandlerFactory implements Factory<AppExitHandler> {
  /**
   * Source of the component that the handler receives whole.
   */
  private final Provider<AppComponent> componentProvider;

  private HandlerFactory(Provider<AppComponent> componentProvider) {
    this.componentProvider = componentProvider;
  }

  @Override
  public AppExitHandler get() {
    // Nothing is cached here, so each call makes a new ShutdownTask.
    return provideHandler(componentProvider.get());
  }

  public static HandlerFactory create(Provider<AppComponent> componentProvider) {
    return new HandlerFactory(componentProvider);
  }

  public static AppExitHandler provideHandler(AppComponent component) {
    // Rejects a null handler with NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.createHandler(component));
  }
}
