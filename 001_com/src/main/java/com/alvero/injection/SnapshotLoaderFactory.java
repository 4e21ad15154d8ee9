package com.alvero.injection;

import com.alvero.license.LicenseHolder;
import com.alvero.sessions.AgentRegistry;
import com.alvero.snapshot.ObfuscatorSettingsStore;
import com.alvero.snapshot.SnapshotHistory;
import com.alvero.snapshot.SnapshotLoader;
import com.alvero.ui.FilterManager;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Dagger factory that builds the snapshot file loader by delegating to AppModule.provideSnapshotLoader.
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class SnapshotLoaderFactory implements Factory<SnapshotLoader> {
  private final Provider<FilterManager> filterManagerProvider;

  private final Provider<LicenseHolder> licenseManagerProvider;

  private final Provider<AgentRegistry> agentRegistryProvider;

  private final Provider<SnapshotHistory> snapshotHistoryProvider;

  private final Provider<ObfuscatorSettingsStore> obfuscatorSettingsStoreProvider;

  private SnapshotLoaderFactory(Provider<FilterManager> filterManagerProvider, Provider<LicenseHolder> licenseManagerProvider,
      Provider<AgentRegistry> agentRegistryProvider, Provider<SnapshotHistory> snapshotHistoryProvider,
      Provider<ObfuscatorSettingsStore> obfuscatorSettingsStoreProvider) {
    this.filterManagerProvider = filterManagerProvider;
    this.licenseManagerProvider = licenseManagerProvider;
    this.agentRegistryProvider = agentRegistryProvider;
    this.snapshotHistoryProvider = snapshotHistoryProvider;
    this.obfuscatorSettingsStoreProvider = obfuscatorSettingsStoreProvider;
  }

  @Override
  public SnapshotLoader get() {
    // All five providers are resolved left to right before AppModule is called. If one throws, the
    // later ones are not resolved and no loader is built.
    return Preconditions.checkNotNullFromProvides(AppModule.provideSnapshotLoader(filterManagerProvider.get(),
        licenseManagerProvider.get(), agentRegistryProvider.get(), snapshotHistoryProvider.get(), obfuscatorSettingsStoreProvider.get()));
  }

  /**
   * This stores the five providers without resolving any of them; they are resolved only in get,
   * once per call.
   */
  public static SnapshotLoaderFactory create(Provider<FilterManager> filterManagerProvider, Provider<LicenseHolder> licenseManagerProvider,
      Provider<AgentRegistry> agentRegistryProvider, Provider<SnapshotHistory> snapshotHistoryProvider,
      Provider<ObfuscatorSettingsStore> obfuscatorSettingsStoreProvider) {
    return new SnapshotLoaderFactory(filterManagerProvider, licenseManagerProvider, agentRegistryProvider, snapshotHistoryProvider,
        obfuscatorSettingsStoreProvider);
  }
}
