/*
 * Supplies a TypeIndex to Dagger. The factory has no dependencies, so create() always returns the
 * one holder instance, while each get() asks AppModule.provideTypeIndex for a new TypeIndex.
 */
package com.alvero.app;

import com.alvero.snapshot.index.TypeIndex;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class TypeIndexFactory implements Factory {
    public TypeIndex provideTypeIndexInstance() {
        return provideTypeIndex();
    }

    public static TypeIndexFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static TypeIndex provideTypeIndex() {
        // checkNotNullFromProvides throws a NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(AppModule.provideTypeIndex());
    }

    @Override
    public Object get() {
        return provideTypeIndexInstance();
    }

    private static final class InstanceHolder {
        static final TypeIndexFactory INSTANCE = new TypeIndexFactory();
    }
}
