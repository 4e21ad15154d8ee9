/*
 * Builds a ConfigStorage from three inputs: the config directory File, the SaveManager and the
 * Disposer. Each is fetched from its own provider at the moment get() runs. They are handed in
 * that order to AppModule2.provideConfigStorage, which constructs the storage, and a null result
 * becomes an exception.
 */
package com.alvero.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConfigStorageFactory implements Factory<com.alvero.storage.ConfigStorage> {
  // Must supply the CONFIG_DIR File, since the File type alone does not tell it apart from the
  // APP_HOME directory.
  private final Provider<File> fileProvider;

  private final Provider<SaveManager> saverProvider;

  private final Provider<Disposer> disposerProvider;

  public ConfigStorageFactory(Provider<File> fileProvider, Provider<SaveManager> saverProvider,
      Provider<Disposer> disposerProvider) {
    this.fileProvider = fileProvider;
    this.saverProvider = saverProvider;
    this.disposerProvider = disposerProvider;
  }

  @Override
  public com.alvero.storage.ConfigStorage get() {
    // The providers are read left to right, in the same order as the arguments.
    return provideConfigStorage(fileProvider.get(), saverProvider.get(), disposerProvider.get());
  }

  public static ConfigStorageFactory create(Provider<File> fileProvider, Provider<SaveManager> saverProvider,
      Provider<Disposer> disposerProvider) {
    return new ConfigStorageFactory(fileProvider, saverProvider, disposerProvider);
  }

  public static com.alvero.storage.ConfigStorage provideConfigStorage(File file, SaveManager saver, Disposer disposer) {
    return Preconditions.checkNotNullFromProvides(AppModule2.provideConfigStorage(file, saver, disposer));
  }
}
