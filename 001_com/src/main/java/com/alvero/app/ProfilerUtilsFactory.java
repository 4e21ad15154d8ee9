/*
 * Supplies a Helper to Dagger and has no dependencies. One shared factory object serves every
 * caller of create(), yet each get() builds a new Helper through AppModule.provideHelper.
 */
package com.alvero.app;

import com.alvero.ui.util.Helper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class ProfilerUtilsFactory implements Factory {
    public Helper provideHelperInstance() {
        return provideHelper();
    }

    public static ProfilerUtilsFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static Helper provideHelper() {
        return Preconditions.checkNotNullFromProvides(AppModule.provideHelper());
    }

    @Override
    public Object get() {
        return provideHelperInstance();
    }

    /**
     * The JVM initializes the holder class once, thread-safely, on the first call to create(), so
     * INSTANCE is made lazily.
     */
    private static final class InstanceHolder {
        static final ProfilerUtilsFactory INSTANCE = new ProfilerUtilsFactory();
    }
}
