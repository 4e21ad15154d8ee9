package com.alvero.api;

import com.alvero.snapshotsettings.AppSettings;
import com.alvero.license.LicenseStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Chain link from AppSettings to LicenseStore; each get builds a new store unless wrapped in
 * DoubleCheck.
 */
@ScopeMetadata("com.alvero.api.ApiScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideLicenseWebServicesFactory implements Factory<LicenseStore> {
  private final Provider<AppSettings> settingsProvider;

  public ApiModule_ProvideLicenseWebServicesFactory(Provider<AppSettings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LicenseStore get() {
    // Settings are resolved lazily when the store is first requested.
    return provideLicenseWebServices(settingsProvider.get());
  }

  public static ApiModule_ProvideLicenseWebServicesFactory create(
      Provider<AppSettings> settingsProvider) {
    return new ApiModule_ProvideLicenseWebServicesFactory(settingsProvider);
  }

  public static LicenseStore provideLicenseWebServices(AppSettings settings) {
    // Null results from the module method are rejected here.
    return Preconditions.checkNotNullFromProvides(ApiModule.provideLicenseWebServices(settings));
  }
}
