package com.alvero.ak.aa.dominator;

import com.alvero.core.alloc.GenerationInfo;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;

/**
 * Groups marked objects by the GenerationInfo of their class loader; no group dominates another,
 * so every size is a plain sum.
 */
public final class ArrayRetention extends RetainedSizeCache<GenerationInfo> {

    public ArrayRetention(@NotNull HeapMarker snapshot) {
        super(snapshot);
    }

    @Override
    public @NotNull GenerationInfo objectAt(int vertex) {
        int classLoader = memoryPart.getClassLoaderId(vertex);

        GenerationInfo result = memoryPart.getGenerationInfo(classLoader);
        return result;
    }

    @Override
    protected @NotNull GenerationInfo[] getDominated(@NotNull GenerationInfo v, @NotNull HeapMarker snapshot) {
        GenerationInfo[] result = GenerationInfo.EMPTY;
        return result;
    }
}
