/*
 * Base type for filters that evaluate a heap into a marker of selected ids; getName throws unless
 * overridden.
 */
package com.alvero.filter;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;

public abstract class Filter {
    public abstract MemPartMarker evaluate(Heap heap);

    @NotNull
    public String getName() {
        throw new UnsupportedOperationException();
    }
}
