/*
 * Dagger factory for ConfigStore. On each get it takes the CONFIG_DIR file from its provider and
 * passes it to AppModule2.provideXmlConfigs. PreferenceStore depends on this binding, so the
 * directory must resolve before preferences can be created.
 */
package com.alvero.injection;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class XmlConfigsFactory implements Factory<ConfigStore> {
  private final Provider<File> confDirProvider;

  private XmlConfigsFactory(Provider<File> confDirProvider) {
    this.confDirProvider = confDirProvider;
  }

  @Override
  public ConfigStore get() {
    // Each call makes a new ConfigStore; the single shared instance comes only from the
    // component's scoped caching.
    return provideXmlConfigs(confDirProvider.get());
  }

  public static XmlConfigsFactory create(Provider<File> confDirProvider) {
    return new XmlConfigsFactory(confDirProvider);
  }

  public static ConfigStore provideXmlConfigs(File confDir) {
    // A null ConfigStore throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideXmlConfigs(confDir));
  }
}
