/*
 * Records the EdgeType of every edge, keyed by the node id and the zero-based edge index, which
 * ByteUtils.pack combines into one long.
 */
package com.alvero.heapsnapshot;

import app.hash.LongObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.graph.ByteUtils;

public class EdgeTypeTable {

    private final LongObjectMap<EdgeType> edgeTypes = new LongObjectMap<>();

    public void setEdgeType(int from, int i, @NotNull EdgeType edgeType) {
        edgeTypes.put(ByteUtils.pack(from, i), edgeType);
    }

    @NotNull
    public EdgeType getEdgeType(int from, int i) {
        // The index here is zero-based; HeapGraph subtracts one from its 1-based edge ids before
        // it calls this.
        return edgeTypes.get(ByteUtils.pack(from, i));
    }

}
