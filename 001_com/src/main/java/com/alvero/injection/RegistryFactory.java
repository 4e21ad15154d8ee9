/*
 * Dagger factory for PreferenceStore. It holds providers for ConfigStore and SaveManager and on
 * each get asks both, then passes the results to AppModule2.provideRegistry. ConfigStore in turn
 * needs the CONFIG_DIR file, so a first get can cause that directory to be resolved.
 */
package com.alvero.injection;

import com.alvero.registry.PreferenceStore;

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
public final class RegistryFactory implements Factory<PreferenceStore> {
  private final Provider<ConfigStore> xmlConfigsProvider;

  private final Provider<SaveManager> saverProvider;

  private RegistryFactory(Provider<ConfigStore> xmlConfigsProvider,
      Provider<SaveManager> saverProvider) {
    this.xmlConfigsProvider = xmlConfigsProvider;
    this.saverProvider = saverProvider;
  }

  @Override
  public PreferenceStore get() {
    // ConfigStore is fetched before SaveManager, following argument order. Each call builds a new
    // PreferenceStore unless the component caches this factory.
    return provideRegistry(xmlConfigsProvider.get(), saverProvider.get());
  }

  public static RegistryFactory create(Provider<ConfigStore> xmlConfigsProvider,
      Provider<SaveManager> saverProvider) {
    return new RegistryFactory(xmlConfigsProvider, saverProvider);
  }

  public static PreferenceStore provideRegistry(ConfigStore xmlConfigs, SaveManager saver) {
    // A null store from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideRegistry(xmlConfigs, saver));
  }
}
