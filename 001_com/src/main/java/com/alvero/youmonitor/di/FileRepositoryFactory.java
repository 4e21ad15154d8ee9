/*
 * Supplies TrendStore objects: get() resolves the CONFIG_DIR-qualified File and the SaveManager
 * and passes both to AppModule.provideFileRepository. A null result is rejected through
 * Preconditions.checkNotNullFromProvides.
 */
package com.alvero.youmonitor.di;

import com.alvero.di.SaveManager;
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
public final class FileRepositoryFactory implements Factory<TrendStore> {
  /**
   * Supplies the File that carries the CONFIG_DIR qualifier, which is why the class lists
   * ConfParam among its qualifiers.
   */
  private final Provider<File> fileProvider;

  private final Provider<SaveManager> saveManagerProvider;

  public FileRepositoryFactory(Provider<File> fileProvider, Provider<SaveManager> saveManagerProvider) {
    this.fileProvider = fileProvider;
    this.saveManagerProvider = saveManagerProvider;
  }

  @Override
  public TrendStore get() {
    return provideFileRepository(fileProvider.get(), saveManagerProvider.get());
  }

  public static FileRepositoryFactory create(
      Provider<File> fileProvider, Provider<SaveManager> saveManagerProvider) {
    return new FileRepositoryFactory(fileProvider, saveManagerProvider);
  }

  /**
   * Builds a new TrendStore on each call; sharing a single instance depends on the caller.
   */
  public static TrendStore provideFileRepository(File file, SaveManager saveManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideFileRepository(file, saveManager));
  }
}
