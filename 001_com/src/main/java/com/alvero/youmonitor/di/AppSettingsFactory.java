/*
 * Supplies AppSettings to the graph: get() reads the PreferenceStore provider and passes the store
 * to AppModule.provideAppSettings. A null result is rejected through
 * Preconditions.checkNotNullFromProvides.
 */
package com.alvero.youmonitor.di;

import com.alvero.registry.PreferenceStore;
import com.alvero.snapshotsettings.AppSettings;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class AppSettingsFactory implements Factory<AppSettings> {
  private final Provider<PreferenceStore> engineProvider;

  public AppSettingsFactory(Provider<PreferenceStore> engineProvider) {
    this.engineProvider = engineProvider;
  }

  @Override
  public AppSettings get() {
    return provideAppSettings(engineProvider.get());
  }

  public static AppSettingsFactory create(Provider<PreferenceStore> engineProvider) {
    return new AppSettingsFactory(engineProvider);
  }

  /**
   * Each call constructs a new AppSettings around the given store; it does not reuse an earlier
   * one.
   */
  public static AppSettings provideAppSettings(PreferenceStore engine) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideAppSettings(engine));
  }
}
