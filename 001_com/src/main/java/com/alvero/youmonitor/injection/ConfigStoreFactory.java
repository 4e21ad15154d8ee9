/*
 * Dagger Factory that supplies Config: it takes a directory and a SaveManager from providers and
 * hands them to AppModule.createConfigStore.
 */
package com.alvero.youmonitor.injection;

import com.alvero.injection.SaveManager;
import com.alvero.youmonitor.config.Config;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class ConfigStoreFactory implements Factory<Config> {
  /**
   * Supplies the File for the CONFIG_DIR-qualified parameter of createConfigStore.
   */
  private final Provider<File> dirProvider;

  private final Provider<SaveManager> storageProvider;

  private ConfigStoreFactory(Provider<File> dirProvider, Provider<SaveManager> storageProvider) {
    this.dirProvider = dirProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public Config get() {
    // Resolves both providers on every call and builds a new Config each time.
    return provideStore(dirProvider.get(), storageProvider.get());
  }

  public static ConfigStoreFactory create(Provider<File> dirProvider,
      Provider<SaveManager> storageProvider) {
    return new ConfigStoreFactory(dirProvider, storageProvider);
  }

  public static Config provideStore(File dir, SaveManager storage) {
    // A null Config from the module raises NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(AppModule.createConfigStore(dir, storage));
  }
}
