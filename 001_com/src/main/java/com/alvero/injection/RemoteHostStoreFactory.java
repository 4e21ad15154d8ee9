package com.alvero.injection;

import com.alvero.connection.RemoteHostStore;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

/**
 * Dagger factory that builds the saved remote host list by delegating to
 * AppModule.provideRemoteHostStore (config dir and saver, like ReportStoreFactory).
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class RemoteHostStoreFactory implements Factory<RemoteHostStore> {
  private final Provider<File> configDirProvider;

  private final Provider<SaveManager> saverProvider;

  private RemoteHostStoreFactory(Provider<File> configDirProvider, Provider<SaveManager> saverProvider) {
    this.configDirProvider = configDirProvider;
    this.saverProvider = saverProvider;
  }

  @Override
  public RemoteHostStore get() {
    // The config dir and saver are resolved on every call, and nothing is cached here; the
    // component applies the scope.
    return provideRemoteHostStore(configDirProvider.get(), saverProvider.get());
  }

  public static RemoteHostStoreFactory create(Provider<File> configDirProvider, Provider<SaveManager> saverProvider) {
    return new RemoteHostStoreFactory(configDirProvider, saverProvider);
  }

  public static RemoteHostStore provideRemoteHostStore(File configDir, SaveManager saver) {
    // If AppModule returns null, checkNotNullFromProvides throws, so no injection site sees null.
    return Preconditions.checkNotNullFromProvides(AppModule.provideRemoteHostStore(configDir, saver));
  }
}
