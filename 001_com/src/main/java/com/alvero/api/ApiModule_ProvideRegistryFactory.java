/*
 * Dagger factory that builds a PreferenceStore by taking a ConfigStore and a SaveManager from
 * their providers and passing them to ApiModule.provideRegistry.
 */
package com.alvero.api;

import com.alvero.injection.SaveManager;
import com.alvero.injection.ConfigStore;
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
public final class ApiModule_ProvideRegistryFactory implements Factory<PreferenceStore> {
  // Receives the same memoized ConfigStore provider as the FilterManager factory, so both objects
  // work against one store.
  private final Provider<ConfigStore> configsProvider;

  // Likewise shared with the FilterManager factory, so both objects save through one SaveManager.
  private final Provider<SaveManager> saverProvider;

  public ApiModule_ProvideRegistryFactory(Provider<ConfigStore> configsProvider,
      Provider<SaveManager> saverProvider) {
    this.configsProvider = configsProvider;
    this.saverProvider = saverProvider;
  }

  @Override
  public PreferenceStore get() {
    // Fetches configs before the saver, so on a fresh component the ConfigStore is built first.
    return provideRegistry(configsProvider.get(), saverProvider.get());
  }

  public static ApiModule_ProvideRegistryFactory create(Provider<ConfigStore> configsProvider,
      Provider<SaveManager> saverProvider) {
    return new ApiModule_ProvideRegistryFactory(configsProvider, saverProvider);
  }

  public static PreferenceStore provideRegistry(ConfigStore configs, SaveManager saver) {
    // A null return from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(ApiModule.provideRegistry(configs, saver));
  }
}
