/*
 * Dagger factory that builds the RepositoryManager. Each get pulls the current value from each of
 * the five providers and passes them to AppModule.provideMonitor through provideService, which
 * rejects a null result through Preconditions.checkNotNullFromProvides.
 */
package com.alvero.youmonitor.di;

import com.alvero.di.Disposer;
import com.alvero.di.SaveManager;
import com.alvero.youmonitor.RepositoryManager;
import com.alvero.youmonitor.build.IconSet;
import com.alvero.youmonitor.trend.TrendStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class ServiceFactory implements Factory {
  private final Provider<TrendStore> trendStoreProvider;

  private final Provider<IconSet> iconSetProvider;

  private final Provider<File> fileProvider;

  private final Provider<SaveManager> saveManagerProvider;

  private final Provider<Disposer> disposerProvider;

  public ServiceFactory(Provider<TrendStore> trendStoreProvider, Provider<IconSet> iconSetProvider,
      Provider<File> fileProvider, Provider<SaveManager> saveManagerProvider, Provider<Disposer> disposerProvider) {
    this.trendStoreProvider = trendStoreProvider;
    this.iconSetProvider = iconSetProvider;
    this.fileProvider = fileProvider;
    this.saveManagerProvider = saveManagerProvider;
    this.disposerProvider = disposerProvider;
  }

  /**
   * Resolves the providers in argument order: trend store, icon set, file, save manager, disposer.
   */
  public RepositoryManager getService() {
    return provideService(trendStoreProvider.get(), iconSetProvider.get(), fileProvider.get(), saveManagerProvider.get(), disposerProvider.get());
  }

  /**
   * Static equivalent of the constructor; it only stores the providers and resolves none of them.
   */
  public static ServiceFactory create(Provider<TrendStore> trendStoreProvider,
      Provider<IconSet> iconSetProvider, Provider<File> fileProvider, Provider<SaveManager> saveManagerProvider,
      Provider<Disposer> disposerProvider) {
    return new ServiceFactory(trendStoreProvider, iconSetProvider, fileProvider, saveManagerProvider, disposerProvider);
  }

  /**
   * Can be used without a factory instance when the dependencies are already at hand; a null from
   * provideMonitor raises NullPointerException.
   */
  public static RepositoryManager provideService(TrendStore trendStore, IconSet iconSet, File file,
      SaveManager saveManager, Disposer disposer) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideMonitor(trendStore, iconSet, file, saveManager, disposer));
  }

  /**
   * Raw Factory entry point; it delegates to getService, so every call builds again through
   * provideMonitor.
   */
  @Override
  public Object get() {
    return getService();
  }
}
