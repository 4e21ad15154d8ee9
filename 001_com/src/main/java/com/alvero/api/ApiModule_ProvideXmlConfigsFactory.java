/*
 * Dagger factory that resolves the config directory File from its provider and builds a
 * ConfigStore through ApiModule.provideXmlConfigs.
 */
package com.alvero.api;

import com.alvero.injection.ConfigStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.api.ApiScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideXmlConfigsFactory implements Factory<ConfigStore> {
  // Supplies the CONFIG_DIR file, and in the component this provider is not memoized.
  private final Provider<File> configDirProvider;

  public ApiModule_ProvideXmlConfigsFactory(Provider<File> configDirProvider) {
    this.configDirProvider = configDirProvider;
  }

  @Override
  public ConfigStore get() {
    // The directory is read at each get, so repeated calls on an unwrapped factory would each
    // build a new store.
    return provideXmlConfigs(configDirProvider.get());
  }

  public static ApiModule_ProvideXmlConfigsFactory create(Provider<File> configDirProvider) {
    return new ApiModule_ProvideXmlConfigsFactory(configDirProvider);
  }

  public static ConfigStore provideXmlConfigs(File configDir) {
    // Throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(ApiModule.provideXmlConfigs(configDir));
  }
}
