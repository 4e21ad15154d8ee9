/*
 * Obtains a SnapshotStore from AppModule.provideSnapshotStore, given a File and a SaveManager
 * taken from providers. It has the same shape and input types as ReportStoreFactory, differing
 * only in the module method and result type. get() returns Object and forwards to
 * provideInstance(), which fetches the File before the SaveManager.
 */
package com.alvero.injection;

import com.alvero.storage.SnapshotStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

/**
 * Builds a SnapshotStore from a File and a SaveManager; qualifier metadata is ConfParam.
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class SnapshotStoreFactory implements Factory {
  private final Provider<File> snapshotFile;

  private final Provider<SaveManager> settingsProvider;

  /**
   * Private; both providers are stored unchecked, so a null provider surfaces only when
   * provideInstance() calls get() on it.
   */
  private SnapshotStoreFactory(Provider<File> snapshotFile, Provider<SaveManager> settingsProvider) {
    this.snapshotFile = snapshotFile;
    this.settingsProvider = settingsProvider;
  }

  public SnapshotStore provideInstance() {
    return provideSnapshotStore(snapshotFile.get(), settingsProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static SnapshotStoreFactory create(Provider<File> snapshotFile,
      Provider<SaveManager> settingsProvider) {
    return new SnapshotStoreFactory(snapshotFile, settingsProvider);
  }

  public static SnapshotStore provideSnapshotStore(File snapshotFile, SaveManager settings) {
    // Delegates to AppModule.provideSnapshotStore; a null result fails here.
    return Preconditions.checkNotNullFromProvides(AppModule.provideSnapshotStore(snapshotFile, settings));
  }
}
