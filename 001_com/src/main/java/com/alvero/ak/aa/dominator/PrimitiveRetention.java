/*
 * Groups marked objects by their web-app info and lists no dominated groups. A group's first
 * estimate is therefore just the sum of its own objects' retained sizes, until release measures
 * it.
 */
package com.alvero.ak.aa.dominator;

import com.alvero.alloc.WebAppGroup;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;

public final class PrimitiveRetention extends RetainedSizeCache<WebAppGroup> {

    public PrimitiveRetention(@NotNull HeapMarker snapshot) {
        super(snapshot);
    }

    @Override
    public @NotNull WebAppGroup objectAt(int vertex) {
        return memoryPart.getWebAppInfo(vertex);
    }

    @Override
    protected @NotNull WebAppGroup[] getDominated(@NotNull WebAppGroup v, @NotNull HeapMarker snapshot) {
        return WebAppGroup.EMPTY;
    }
}
