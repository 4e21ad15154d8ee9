/*
 * Dagger-generated factory for the app GUID binding. Each get() fetches a PreferenceStore from
 * settingsProvider and passes it to AppModule.provideAppGuid. The factory itself caches nothing,
 * so every call rereads the stored id or creates it.
 */
package com.alvero.injection;

import com.alvero.snapshot.SnapshotGuid;
import com.alvero.registry.PreferenceStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class ProvideAppGuidFactory implements Factory {
  private final Provider<PreferenceStore> settingsProvider;

  private ProvideAppGuidFactory(Provider<PreferenceStore> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public SnapshotGuid createAppGuid() {
    return provideAppGuid(settingsProvider.get());
  }

  public static ProvideAppGuidFactory create(Provider<PreferenceStore> settingsProvider) {
    return new ProvideAppGuidFactory(settingsProvider);
  }

  public static SnapshotGuid provideAppGuid(PreferenceStore settings) {
    // checkNotNullFromProvides throws if the module method returns null, so a broken provider
    // fails at once instead of injecting null.
    return Preconditions.checkNotNullFromProvides(AppModule.provideAppGuid(settings));
  }

  @Override
  public Object get() {
    return createAppGuid();
  }
}
