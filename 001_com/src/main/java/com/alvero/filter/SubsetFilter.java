/*
 * Selects the ids that the heap reports as reachable at the configured reachability level,
 * returning that marker with no further filtering.
 */
package com.alvero.filter;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.marker.MemPartMarker;

public final class SubsetFilter extends Filter {
    @NotNull
    private final ReachabilityLevel key;

    public SubsetFilter(@NotNull ReachabilityLevel key) {
        this.key = key;
    }

    @Override
    public MemPartMarker evaluate(@NotNull Heap heap) {
        return heap.getReachable(this.key);
    }
}
