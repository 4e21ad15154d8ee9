/*
 * Dagger Factory that supplies ProfilerContext: get() takes the PreferenceStore from its provider
 * and passes it to AppModule.provideAppSettings.
 */
package com.alvero.youmonitor.injection;

import com.alvero.registry.PreferenceStore;
import com.alvero.settings.ProfilerContext;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class AppSettingsFactory implements Factory<ProfilerContext> {
  /**
   * Resolved on each get(), not when the factory is built.
   */
  private final Provider<PreferenceStore> prefsProvider;

  private AppSettingsFactory(Provider<PreferenceStore> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ProfilerContext get() {
    // Builds a new ProfilerContext on each call; nothing here caches it.
    return provideAppSettings(prefsProvider.get());
  }

  public static AppSettingsFactory create(Provider<PreferenceStore> prefsProvider) {
    return new AppSettingsFactory(prefsProvider);
  }

  /**
   * Callers can use this static entry to build the value without a factory instance; a null from
   * AppModule raises NullPointerException.
   */
  public static ProfilerContext provideAppSettings(PreferenceStore prefs) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideAppSettings(prefs));
  }
}
