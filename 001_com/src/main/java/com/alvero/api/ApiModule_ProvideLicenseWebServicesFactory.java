/*
 * Dagger factory that passes the ProfilerContext from settingsProvider to
 * ApiModule.provideLicenseWebServices and returns the resulting ActivationService.
 */
package com.alvero.api;

import com.alvero.settings.ProfilerContext;
import com.alvero.license.ActivationService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Chain link from ProfilerContext to ActivationService; each get builds a new store unless wrapped in
 * DoubleCheck.
 */
@ScopeMetadata("com.alvero.api.ApiScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideLicenseWebServicesFactory implements Factory<ActivationService> {
  // In the component this is the memoized ProfilerContext provider, so every ActivationService
  // built here sees the same settings object.
  private final Provider<ProfilerContext> settingsProvider;

  public ApiModule_ProvideLicenseWebServicesFactory(Provider<ProfilerContext> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ActivationService get() {
    // The settings are resolved at call time, which may first build the PreferenceStore,
    // ConfigStore and SaveManager behind them.
    return provideLicenseWebServices(settingsProvider.get());
  }

  public static ApiModule_ProvideLicenseWebServicesFactory create(
      Provider<ProfilerContext> settingsProvider) {
    // Builds nothing and does not check the provider.
    return new ApiModule_ProvideLicenseWebServicesFactory(settingsProvider);
  }

  public static ActivationService provideLicenseWebServices(ProfilerContext settings) {
    // Throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(ApiModule.provideLicenseWebServices(settings));
  }
}
