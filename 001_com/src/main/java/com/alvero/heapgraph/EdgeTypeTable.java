/*
 * Stores the edge type of each edge under one long key, which ByteCodec.pack builds from a node ID
 * and a zero-based edge index.
 */
package com.alvero.heapgraph;

import app.hash.LongObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ByteCodec;

public class EdgeTypeTable {
    private final LongObjectMap<EdgeType> edgeTypes = new LongObjectMap<>();

    public void setType(int nodeId, int edgeIndex, @NotNull EdgeType type) {
        edgeTypes.put(ByteCodec.pack(nodeId, edgeIndex), type);
    }

    public @NotNull EdgeType getType(int nodeId, int edgeIndex) {
        return edgeTypes.get(ByteCodec.pack(nodeId, edgeIndex));
    }
}
