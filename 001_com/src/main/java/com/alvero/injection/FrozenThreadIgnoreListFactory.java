package com.alvero.injection;

import com.alvero.ae.glob.FrozenThreadIgnoreList;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

/**
 * Dagger factory that builds the frozen-thread ignore list by delegating to
 * AppModule.provideFrozenThreadIgnoreList (config dir and saver, like ReportStoreFactory).
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class FrozenThreadIgnoreListFactory implements Factory<FrozenThreadIgnoreList> {
  private final Provider<File> configDirProvider;

  private final Provider<SaveManager> saverProvider;

  private FrozenThreadIgnoreListFactory(Provider<File> configDirProvider, Provider<SaveManager> saverProvider) {
    this.configDirProvider = configDirProvider;
    this.saverProvider = saverProvider;
  }

  @Override
  public FrozenThreadIgnoreList get() {
    // Both providers are resolved on every call. This factory caches nothing; the component
    // applies the scope.
    return provideFrozenThreadIgnoreList(configDirProvider.get(), saverProvider.get());
  }

  public static FrozenThreadIgnoreListFactory create(Provider<File> configDirProvider, Provider<SaveManager> saverProvider) {
    return new FrozenThreadIgnoreListFactory(configDirProvider, saverProvider);
  }

  public static FrozenThreadIgnoreList provideFrozenThreadIgnoreList(File configDir, SaveManager saver) {
    // If AppModule returns null, checkNotNullFromProvides throws at once, so null never reaches an
    // injection site.
    return Preconditions.checkNotNullFromProvides(AppModule.provideFrozenThreadIgnoreList(configDir, saver));
  }
}
