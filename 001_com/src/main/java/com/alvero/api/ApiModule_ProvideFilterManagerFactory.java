/*
 * Dagger factory that builds a FilterManager from a ConfigStore and a SaveManager, each taken from
 * its own provider at get time and passed to ApiModule.provideFilterManager.
 */
package com.alvero.api;

import com.alvero.ui.FilterManager;
import com.alvero.injection.SaveManager;
import com.alvero.injection.ConfigStore;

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
public final class ApiModule_ProvideFilterManagerFactory implements Factory<FilterManager> {
  // The component passes the memoized ConfigStore and SaveManager providers, the same ones given
  // to the registry factory, so FilterManager and PreferenceStore share them.
  private final Provider<ConfigStore> configsProvider;

  private final Provider<SaveManager> saverProvider;

  public ApiModule_ProvideFilterManagerFactory(Provider<ConfigStore> configsProvider,
      Provider<SaveManager> saverProvider) {
    this.configsProvider = configsProvider;
    this.saverProvider = saverProvider;
  }

  @Override
  public FilterManager get() {
    // Both dependencies are fetched here, in order configs then saver, so creating the factory
    // builds neither.
    return provideFilterManager(configsProvider.get(), saverProvider.get());
  }

  public static ApiModule_ProvideFilterManagerFactory create(
      Provider<ConfigStore> configsProvider, Provider<SaveManager> saverProvider) {
    // Performs no validation, so a null provider only surfaces at the first get.
    return new ApiModule_ProvideFilterManagerFactory(configsProvider, saverProvider);
  }

  public static FilterManager provideFilterManager(ConfigStore configs, SaveManager saver) {
    // The static form is what get uses, and it rejects a null result with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(ApiModule.provideFilterManager(configs, saver));
  }
}
