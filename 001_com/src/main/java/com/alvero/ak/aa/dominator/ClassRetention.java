package com.alvero.ak.aa.dominator;

import com.alvero.alloc.AppDomain;
import com.alvero.alloc.ModuleFile;
import com.alvero.alloc.ResolvableEntry;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

/**
 * Retained-size cache keyed by each object's ModuleFile, where every module dominates exactly the
 * one AppDomain that memoryPart reports for it.
 */
public final class ClassRetention extends RetainedSizeCache<ResolvableEntry> {

    public ClassRetention(@NotNull HeapMarker snapshot) {
        super(snapshot);
    }

    @Override
    public @NotNull ModuleFile objectAt(int vertex) {
        return memoryPart.getObjectInfo(vertex);
    }

    @Override
    protected @NotNull ResolvableEntry[] getDominated(@NotNull ResolvableEntry v, @NotNull HeapMarker snapshot) {
        // Vertices come from objectAt, which always yields ModuleFile; anything else fails fast.
        if (!(v instanceof ModuleFile)) {
            Checks.fail();
        }
        AppDomain entry = memoryPart.getModuleOf((ModuleFile) v);
        // A single-element array, so each module adds its size to exactly one domain.
        ResolvableEntry[] result = {entry};
        return result;
    }
}
