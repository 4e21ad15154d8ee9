/*
 * Supplies Controller objects by resolving the component from appProvider and passing it to
 * AppModule.provideController, with a null check on the result.
 */
package com.alvero.youmonitor.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class ControllerFactory implements Factory<Controller> {
  private final Provider<AppComponent> appProvider;

  public ControllerFactory(Provider<AppComponent> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public Controller get() {
    return provideController(appProvider.get());
  }

  public static ControllerFactory create(Provider<AppComponent> appProvider) {
    return new ControllerFactory(appProvider);
  }

  /**
   * Each call constructs a new Controller bound to the given component.
   */
  public static Controller provideController(AppComponent app) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideController(app));
  }
}
