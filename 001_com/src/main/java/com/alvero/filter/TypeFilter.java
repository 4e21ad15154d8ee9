package com.alvero.filter;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapReference;
import com.alvero.marker.MemPartMarker;

public class TypeFilter extends Filter {
    private final GcRootType type;

    public TypeFilter(@NotNull GcRootType type) {
        this.type = type;
    }

    @Override
    public final MemPartMarker evaluate(@NotNull Heap heap) {
        MemPartMarker marker = heap.newMarker();
        // ALL_GC_ROOTS marks every root object instead of scanning references. Any other type marks
        // the typeId of each reference whose root type is identical to this one.
        if (this.type.equals(GcRootType.ALL_GC_ROOTS)) {
            marker.markAll(heap.getRootIds());
        } else {
            for (HeapReference ref : heap.getReferences()) {
                if (ref.rootType == this.type) {
                    marker.mark(ref.typeId);
                }
            }
        }
        return marker;
    }

    @NotNull
    @Override
    public String getName() {
        return this.type.getName();
    }

    /**
     * Equality and hash depend on type alone, which keeps them consistent with each other.
     */
    @Override
    public final int hashCode() {
        return this.type.hashCode();
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        return other instanceof TypeFilter && this.type == ((TypeFilter) other).type;
    }
}
