/*
 * Reachability group keyed by HeapClass: a node maps to the HeapClass found through its
 * class-loader index. No node has any dominated entries, because getDominatedArrays always returns
 * the empty array. The base class calls getNodeAt and getDominated while it walks the marked nodes
 * and sums retained sizes per group.
 */
package com.alvero.ae.retention.graph;

import com.alvero.allocation.HeapClass;
import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

public final class ArrayReachabilityGroup extends ReachabilityGroup<HeapClass> {
    public ArrayReachabilityGroup(@NotNull MemPartMarker graph) {
        super(graph);
    }

    @NotNull
    public HeapClass getArrayAt(int node) {
        // A node is grouped by the loader of its class (a HeapClass is a class-loader entry), so nodes of
        // one loader share one group.
        int index = memPart.getClassLoaderIndex(node);
        // memPart is the Heap that the base class takes from the marker.
        HeapClass clazz = memPart.getHeapClass(index);
        if (clazz == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return clazz;
    }

    @NotNull
    protected HeapClass[] getDominatedArrays(@NotNull HeapClass clazz, @NotNull MemPartMarker graph) {
        // The result is always the shared empty array, so the dominated loop in the base class
        // adds nothing for this group type.
        HeapClass[] clss = HeapClass.EMPTY;
        if (clss == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return clss;
    }

    @Override
    @NotNull
    protected HeapClass[] getDominated(@NotNull HeapClass clazz, @NotNull MemPartMarker graph) {
        HeapClass[] arrays = getDominatedArrays(clazz, graph);
        if (arrays == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return arrays;
    }

    @Override
    @NotNull
    protected HeapClass getNodeAt(int node) {
        HeapClass hc = getArrayAt(node);
        if (hc == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return hc;
    }
}
