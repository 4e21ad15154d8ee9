/*
 * Supplies a ProfilerContext by fetching a PreferenceStore from its provider, handing it to
 * AppModule.provideAppSettings and rejecting a null result. The typed get() is the path a
 * component uses, while the static provideAppSettings lets a caller that already holds a
 * PreferenceStore skip the provider.
 */
package com.alvero.injection;

import com.alvero.settings.ProfilerContext;
import com.alvero.registry.PreferenceStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class AppSettingsFactory implements Factory<ProfilerContext> {
  /**
   * Read on every get(); the factory keeps no result of its own, so each call reaches the module
   * method again.
   */
  private final Provider<PreferenceStore> profilerProvider;

  private AppSettingsFactory(Provider<PreferenceStore> profilerProvider) {
    this.profilerProvider = profilerProvider;
  }

  @Override
  public ProfilerContext get() {
    return provideAppSettings(profilerProvider.get());
  }

  public static AppSettingsFactory create(Provider<PreferenceStore> profilerProvider) {
    return new AppSettingsFactory(profilerProvider);
  }

  public static ProfilerContext provideAppSettings(PreferenceStore profiler) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideAppSettings(profiler));
  }
}
