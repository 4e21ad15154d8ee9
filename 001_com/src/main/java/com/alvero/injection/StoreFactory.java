/*
 * Dagger factory for ProxySettings. It holds three providers, for the CONFIG_DIR file, the
 * SaveManager and the disposer, and on every get asks each of them in that order before calling
 * AppModule2.provideStore. The same directory and SaveManager also feed ConfigStore and
 * PreferenceStore, so the scoped component shares them across these stores.
 */
package com.alvero.injection;

import com.alvero.proxy.ProxySettings;
import com.alvero.ag.disposal.DisposableContainer;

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
public final class StoreFactory implements Factory<ProxySettings> {
  private final Provider<File> confDirProvider;

  private final Provider<SaveManager> saverProvider;

  private final Provider<DisposableContainer> disposerProvider;

  private StoreFactory(Provider<File> confDirProvider, Provider<SaveManager> saverProvider,
      Provider<DisposableContainer> disposerProvider) {
    this.confDirProvider = confDirProvider;
    this.saverProvider = saverProvider;
    this.disposerProvider = disposerProvider;
  }

  @Override
  public ProxySettings get() {
    // Arguments are fetched left to right: directory, then saver, then disposer. A failure in an
    // earlier provider means the later ones are never asked.
    return provideStore(confDirProvider.get(), saverProvider.get(), disposerProvider.get());
  }

  public static StoreFactory create(Provider<File> confDirProvider,
      Provider<SaveManager> saverProvider, Provider<DisposableContainer> disposerProvider) {
    return new StoreFactory(confDirProvider, saverProvider, disposerProvider);
  }

  public static ProxySettings provideStore(File confDir, SaveManager saver,
      DisposableContainer disposer) {
    // A null ProxySettings throws NullPointerException here, even though the disposer has already
    // been handed to its constructor.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideStore(confDir, saver, disposer));
  }
}
