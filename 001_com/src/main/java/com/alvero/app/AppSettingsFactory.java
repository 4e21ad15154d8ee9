/*
 * Supplies AppSettings to Dagger: each get() takes a PrefStore from the stored provider and passes
 * it to AppModule.provideAppSettings.
 */
package com.alvero.app;

import com.alvero.prefs.PrefStore;
import com.alvero.snapshotsettings.AppSettings;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class AppSettingsFactory implements Factory<AppSettings> {
    private final Provider<PrefStore> configProvider;

    private AppSettingsFactory(Provider<PrefStore> configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public AppSettings get() {
        return provideAppSettings(configProvider.get());
    }

    public static AppSettingsFactory create(Provider<PrefStore> configProvider) {
        return new AppSettingsFactory(configProvider);
    }

    public static AppSettings provideAppSettings(PrefStore config) {
        // Throws a NullPointerException if the module returns null. Nothing is cached here, so
        // each get() builds a new AppSettings.
        return Preconditions.checkNotNullFromProvides(AppModule.provideAppSettings(config));
    }
}
