/*
 * Supplies the AppGuid to Dagger: create() stores a PrefStore provider, and each get() pulls a
 * PrefStore from it and passes it to AppModule.provideAppGuid, rejecting a null result.
 */
package com.alvero.app;

import com.alvero.prefs.PrefStore;
import com.alvero.snapshot.AppGuid;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class AppGuidFactory implements Factory {
    private final Provider<PrefStore> configProvider;

    private AppGuidFactory(Provider<PrefStore> configProvider) {
        this.configProvider = configProvider;
    }

    public AppGuid provideAppGuidInstance() {
        return provideAppGuid(configProvider.get());
    }

    public static AppGuidFactory create(Provider<PrefStore> configProvider) {
        return new AppGuidFactory(configProvider);
    }

    public static AppGuid provideAppGuid(PrefStore config) {
        // checkNotNullFromProvides throws a NullPointerException if the module returns null.
        // Nothing is cached here, so each call runs the module method again.
        return Preconditions.checkNotNullFromProvides(AppModule.provideAppGuid(config));
    }

    @Override
    public Object get() {
        return provideAppGuidInstance();
    }
}
