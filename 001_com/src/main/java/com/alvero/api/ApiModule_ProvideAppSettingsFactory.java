/*
 * Dagger factory that turns the PreferenceStore taken from registryProvider into a ProfilerContext
 * by delegating to ApiModule.provideAppSettings.
 */
package com.alvero.api;

import com.alvero.settings.ProfilerContext;
import com.alvero.registry.PreferenceStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.api.ApiScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideAppSettingsFactory implements Factory<ProfilerContext> {
  // Asked on every get, so how often a PreferenceStore is built depends on this provider, which
  // the component memoizes.
  private final Provider<PreferenceStore> registryProvider;

  public ApiModule_ProvideAppSettingsFactory(Provider<PreferenceStore> registryProvider) {
    this.registryProvider = registryProvider;
  }

  @Override
  public ProfilerContext get() {
    // Each call builds a new ProfilerContext; the single-instance rule comes from the DoubleCheck
    // wrapper.
    return provideAppSettings(registryProvider.get());
  }

  // Only wraps the given provider, and nothing is built until get.
  public static ApiModule_ProvideAppSettingsFactory create(
      Provider<PreferenceStore> registryProvider) {
    return new ApiModule_ProvideAppSettingsFactory(registryProvider);
  }

  public static ProfilerContext provideAppSettings(PreferenceStore registry) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null,
    // which enforces its @NotNull contract at runtime.
    return Preconditions.checkNotNullFromProvides(ApiModule.provideAppSettings(registry));
  }
}
