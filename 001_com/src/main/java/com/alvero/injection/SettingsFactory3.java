/*
 * Dagger factory for UiMode. It keeps the module passed to create and calls provideMode on each
 * get. RouterFactory reads the mode through this binding to choose the Router.
 */
package com.alvero.injection;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsFactory3 implements Factory<UiMode> {
  private final AppConfigModule module;

  private SettingsFactory3(AppConfigModule module) {
    this.module = module;
  }

  @Override
  public UiMode get() {
    return provideSettings(module);
  }

  public static SettingsFactory3 create(AppConfigModule module) {
    return new SettingsFactory3(module);
  }

  public static UiMode provideSettings(AppConfigModule instance) {
    // A null mode from the module throws NullPointerException here, before UiScaleFactory ever
    // receives it.
    return Preconditions.checkNotNullFromProvides(instance.provideMode());
  }
}
