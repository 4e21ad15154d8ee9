/*
 * Returns an inverted copy of the child's marker. Copying first leaves the child's own marker
 * unchanged, because invert works in place.
 */
package com.alvero.filter;

import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;

public final class InvertFilter extends Filter {
    private final Filter child;

    public InvertFilter(Filter child) {
        this.child = child;
    }

    @Override
    public MemPartMarker evaluate(Heap heap) {
        MemPartMarker marker = this.child.evaluate(heap).copy();
        marker.invert();
        return marker;
    }
}
