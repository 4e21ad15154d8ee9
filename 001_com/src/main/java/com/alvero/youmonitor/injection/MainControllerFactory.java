/*
 * Dagger Factory that supplies RepositoryStore: get() resolves five providers and passes the
 * values to AppModule.createMainController in that method's order. The Config it receives is
 * itself a module binding, so resolving storeProvider may first build Config from the same
 * directory and SaveManager that this factory then passes on. The providers are resolved on each
 * call, not when the factory is created.
 */
package com.alvero.youmonitor.injection;

import com.alvero.injection.SaveManager;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.youmonitor.RepositoryStore;
import com.alvero.youmonitor.config.Config;
import com.alvero.youmonitor.panels.ColumnSpec;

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
public final class MainControllerFactory implements Factory<RepositoryStore> {
  /**
   * The Config binding, passed as the storeOrigin argument.
   */
  private final Provider<Config> storeProvider;

  private final Provider<ColumnSpec> processMonitorProvider;

  private final Provider<File> dirProvider;

  private final Provider<SaveManager> storageProvider;

  /**
   * The DisposableContainer passed as the reporter argument.
   */
  private final Provider<DisposableContainer> reporterProvider;

  private MainControllerFactory(Provider<Config> storeProvider,
      Provider<ColumnSpec> processMonitorProvider, Provider<File> dirProvider,
      Provider<SaveManager> storageProvider, Provider<DisposableContainer> reporterProvider) {
    this.storeProvider = storeProvider;
    this.processMonitorProvider = processMonitorProvider;
    this.dirProvider = dirProvider;
    this.storageProvider = storageProvider;
    this.reporterProvider = reporterProvider;
  }

  @Override
  public RepositoryStore get() {
    // Java evaluates arguments left to right, so Config is obtained before the ColumnSpec,
    // directory, SaveManager and container.
    return provideMainController(storeProvider.get(), processMonitorProvider.get(), dirProvider.get(), storageProvider.get(), reporterProvider.get());
  }

  public static MainControllerFactory create(Provider<Config> storeProvider,
      Provider<ColumnSpec> processMonitorProvider, Provider<File> dirProvider,
      Provider<SaveManager> storageProvider, Provider<DisposableContainer> reporterProvider) {
    // The only public way to build the factory.
    return new MainControllerFactory(storeProvider, processMonitorProvider, dirProvider, storageProvider, reporterProvider);
  }

  public static RepositoryStore provideMainController(Config storeOrigin,
      ColumnSpec processMonitor, File dir, SaveManager storage, DisposableContainer reporter) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.createMainController(storeOrigin, processMonitor, dir, storage, reporter));
  }
}
