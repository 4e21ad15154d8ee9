/*
 * Returns the complement of the child's marker, computed by the heap's negation helper rather than
 * by inverting a copy in place.
 */
package com.alvero.filter;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;

public final class ComplementFilter extends Filter {
    private final Filter child;

    public ComplementFilter(Filter child) {
        this.child = child;
    }

    @Override
    public MemPartMarker evaluate(@NotNull Heap heap) {
        return heap.getNegation().complementOf(this.child.evaluate(heap));
    }
}
