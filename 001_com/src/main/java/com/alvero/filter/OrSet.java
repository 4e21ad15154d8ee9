/*
 * Evaluates a disjunction of two or more child filters, returning a marker of the ids that any
 * child selects.
 */
package com.alvero.filter;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;

public final class OrSet extends Filter {
    @NotNull
    private final Filter[] children;

    public OrSet(@NotNull Filter[] children) {
        Preconditions.requireFalse(children.length < 2, "OrSet requires at least 2 children");
        this.children = children;
    }

    @Override
    public MemPartMarker evaluate(Heap heap) {
        // Copied because union changes its receiver in place, which would otherwise alter the
        // first child's own marker.
        MemPartMarker marker = this.children[0].evaluate(heap).copy();

        for(int i = 1; i < this.children.length; ++i) {
            marker.union(this.children[i].evaluate(heap));
        }

        return marker;
    }
}
