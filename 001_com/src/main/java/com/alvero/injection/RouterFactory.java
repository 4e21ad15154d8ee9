/*
 * Dagger factory for Router. It asks the UiMode provider on each get and hands the mode to
 * AppModule2.provideRouter, which delegates to UiScaleFactory. The mode comes from
 * AppConfigModule, so the Router cannot be built until the module given to the component builder
 * is available.
 */
package com.alvero.injection;

import com.alvero.ae.theme.scale.Router;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RouterFactory implements Factory<Router> {
  private final Provider<UiMode> modeProvider;

  private RouterFactory(Provider<UiMode> modeProvider) {
    this.modeProvider = modeProvider;
  }

  @Override
  public Router get() {
    return provideRouter(modeProvider.get());
  }

  public static RouterFactory create(Provider<UiMode> modeProvider) {
    return new RouterFactory(modeProvider);
  }

  public static Router provideRouter(UiMode mode) {
    // A null Router from UiScaleFactory throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideRouter(mode));
  }
}
