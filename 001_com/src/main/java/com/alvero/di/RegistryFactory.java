/*
 * Builds the PreferenceStore from an XmlConfigStore and a SaveManager, taking each from its
 * provider when get() runs and passing both to AppModule2.provideRegistry. ConfigStorageFactory
 * uses the same SaveManager binding, so both services can share one saver when the component keeps
 * it scoped.
 */
package com.alvero.di;

import com.alvero.prefs.PreferenceStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RegistryFactory implements Factory<PreferenceStore> {
  private final Provider<XmlConfigStore> configsProvider;

  private final Provider<SaveManager> saverProvider;

  public RegistryFactory(Provider<XmlConfigStore> configsProvider,
      Provider<SaveManager> saverProvider) {
    this.configsProvider = configsProvider;
    this.saverProvider = saverProvider;
  }

  @Override
  public PreferenceStore get() {
    // The XmlConfigStore provider is called before the SaveManager one, in the same order as the
    // arguments.
    return provideRegistry(configsProvider.get(), saverProvider.get());
  }

  public static RegistryFactory create(Provider<XmlConfigStore> configsProvider,
      Provider<SaveManager> saverProvider) {
    return new RegistryFactory(configsProvider, saverProvider);
  }

  public static PreferenceStore provideRegistry(XmlConfigStore configs, SaveManager saver) {
    return Preconditions.checkNotNullFromProvides(AppModule2.provideRegistry(configs, saver));
  }
}
