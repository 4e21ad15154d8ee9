package com.alvero.injection;

import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.SnapshotHistory;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Dagger factory that builds the recent-snapshot history by delegating to AppModule.provideSnapshotHistory.
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class SnapshotHistoryFactory implements Factory<SnapshotHistory> {
  private final Provider<PreferenceStore> preferencesProvider;

  private SnapshotHistoryFactory(Provider<PreferenceStore> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SnapshotHistory get() {
    // The preference store is resolved on each call; caching for the scope is left to the
    // component.
    return provideSnapshotHistory(preferencesProvider.get());
  }

  public static SnapshotHistoryFactory create(Provider<PreferenceStore> preferencesProvider) {
    return new SnapshotHistoryFactory(preferencesProvider);
  }

  public static SnapshotHistory provideSnapshotHistory(PreferenceStore preferences) {
    // If AppModule returns null, checkNotNullFromProvides throws, so injection sites never get
    // null.
    return Preconditions.checkNotNullFromProvides(AppModule.provideSnapshotHistory(preferences));
  }
}
