package com.alvero.injection;

import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.ObfuscatorSettingsStore;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Dagger factory that builds the per-snapshot deobfuscator settings by delegating to
 * AppModule.provideObfuscatorSettingsStore.
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class ObfuscatorSettingsStoreFactory implements Factory<ObfuscatorSettingsStore> {
  private final Provider<PreferenceStore> preferencesProvider;

  private ObfuscatorSettingsStoreFactory(Provider<PreferenceStore> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ObfuscatorSettingsStore get() {
    // The preference store is resolved on each call; the component applies the scope.
    return provideObfuscatorSettingsStore(preferencesProvider.get());
  }

  public static ObfuscatorSettingsStoreFactory create(Provider<PreferenceStore> preferencesProvider) {
    return new ObfuscatorSettingsStoreFactory(preferencesProvider);
  }

  public static ObfuscatorSettingsStore provideObfuscatorSettingsStore(PreferenceStore preferences) {
    // If AppModule returns null, checkNotNullFromProvides throws, so injection sites never get
    // null.
    return Preconditions.checkNotNullFromProvides(AppModule.provideObfuscatorSettingsStore(preferences));
  }
}
