package com.alvero.ak.aa.dominator;

import com.alvero.alloc.HeapClass;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;

/**
 * Groups marked objects by the HeapClass entry of their class loader; no group dominates another,
 * so every size is a plain sum.
 */
public final class ArrayRetention extends RetainedSizeCache<HeapClass> {

    public ArrayRetention(@NotNull HeapMarker snapshot) {
        super(snapshot);
    }

    @Override
    public @NotNull HeapClass objectAt(int vertex) {
        int classLoader = memoryPart.getClassLoaderId(vertex);

        return memoryPart.getGenerationInfo(classLoader);
    }

    @Override
    protected @NotNull HeapClass[] getDominated(@NotNull HeapClass v, @NotNull HeapMarker snapshot) {
        return HeapClass.EMPTY;
    }
}
