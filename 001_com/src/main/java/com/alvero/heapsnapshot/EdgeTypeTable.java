package com.alvero.heapsnapshot;

import app.hash.LongObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.heap.IntPairs;

public class EdgeTypeTable {

    private static final LongObjectMap<EdgeType> edgeTypes = new LongObjectMap<>();

    /**
     * Keyed by node id and zero-based edge index, packed into one long.
     */
    public void setEdgeType(int from, int i, @NotNull EdgeType edgeType) {
        edgeTypes.put(IntPairs.pack(from, i), edgeType);
    }

    @NotNull
    public EdgeType getEdgeType(int from, int i) {
        return edgeTypes.get(IntPairs.pack(from, i));
    }

}
