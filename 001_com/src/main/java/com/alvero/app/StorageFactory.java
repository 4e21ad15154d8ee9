/*
 * Supplies an AppHomeStorage. get() fetches the directory and ConfigParams from its providers and
 * passes them to AppModule.provideAppHomeStorage. Because of this, provideStorage here never
 * yields HeadlessStorage or DesktopStorage.
 */
package com.alvero.app;

import com.alvero.params.ConfigParams;
import com.alvero.storage.AppHomeStorage;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class StorageFactory implements Factory {
    /**
     * Bound to the directory that the module qualifies with ConfParam APP_HOME. ConfParam is the
     * only qualifier this factory's metadata names.
     */
    private final Provider<File> fileProvider;

    private final Provider<ConfigParams> paramsProvider;

    private StorageFactory(Provider<File> fileProvider, Provider<ConfigParams> paramsProvider) {
        this.fileProvider = fileProvider;
        this.paramsProvider = paramsProvider;
    }

    public AppHomeStorage provideStorageInstance() {
        return provideStorage(fileProvider.get(), paramsProvider.get());
    }

    public static StorageFactory create(Provider<File> fileProvider,
                                        Provider<ConfigParams> paramsProvider) {
        return new StorageFactory(fileProvider, paramsProvider);
    }

    public static AppHomeStorage provideStorage(File file, ConfigParams paramsFactory) {
        // A null from the module raises a NullPointerException. Nothing is cached, so each get()
        // creates a fresh AppHomeStorage.
        return Preconditions.checkNotNullFromProvides(AppModule.provideAppHomeStorage(file, paramsFactory));
    }

    @Override
    public Object get() {
        return provideStorageInstance();
    }
}
