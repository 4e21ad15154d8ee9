package com.alvero.ak.aa.dominator;

import com.alvero.alloc.AppDomain;
import com.alvero.alloc.ModuleFile;
import com.alvero.alloc.ResolvableEntry;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

/**
 * Retained-size cache keyed by each object's AppDomain, where every domain dominates exactly the
 * one module that memoryPart reports for it.
 */
public final class ClassRetention extends RetainedSizeCache<ModuleFile> {

    public ClassRetention(@NotNull HeapMarker snapshot) {
        super(snapshot);
    }

    @Override
    public @NotNull AppDomain objectAt(int vertex) {
        AppDomain result = memoryPart.getObjectInfo(vertex);
        return result;
    }

    @Override
    protected @NotNull ModuleFile[] getDominated(@NotNull ModuleFile v, @NotNull HeapMarker snapshot) {
        // Vertices come from objectAt, which always yields AppDomain; anything else fails fast.
        if (!(v instanceof AppDomain)) {
            Checks.fail();
        }
        ResolvableEntry entry = memoryPart.getModuleOf((AppDomain) v);
        // A single-element array, so each domain adds its size to exactly one module.
        ResolvableEntry[] result = {entry};
        return result;
    }
}
