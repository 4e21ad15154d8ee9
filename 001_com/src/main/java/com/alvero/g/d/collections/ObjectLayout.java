package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;

public class ObjectLayout {
    /**
     * True when any of the local root bits from GcRootType.LOCAL_FLAGS_MASK are set for the
     * object.
     */
    public static boolean hasLocalFlag(@NotNull final Heap heap, final int reference) {
        return (heap.getFlags(reference, false) & GcRootType.LOCAL_FLAGS_MASK) != 0;
    }
}
