/*
 * Answers per-node questions for a heap loaded from a snapshot. Node IDs start at firstId and
 * follow node order, so id - firstId indexes the kind, name and class-name arrays, and edge types
 * come from the EdgeTypeTable. Lower IDs belong to the synthetic class objects and do not count as
 * nodes.
 */
package com.alvero.heapgraph;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;

public class SnapshotView {
    public static final String HEAP_NODE_NAME = "HeapNode";
    private final int firstId;
    private final @NotNull NodeType[] kinds;
    private final @NotNull String[] names;
    /**
     * SnapshotLoader fills this with the class name it resolved for each node.
     */
    private final @NotNull String[] edgeNames;
    private final @NotNull EdgeTypeTable edgeTypes;

    public SnapshotView(int firstId, @NotNull NodeType[] kinds, @NotNull String[] names, @NotNull String[] edgeNames, @NotNull EdgeTypeTable edgeTypes) {
        this.firstId = firstId;
        this.kinds = kinds;
        this.names = names;
        this.edgeNames = edgeNames;
        this.edgeTypes = edgeTypes;
    }

    public boolean isNode(int objectId) {
        return objectId >= this.firstId;
    }

    public int toFieldOffset(int objectId) {
        // Leaves one leading slot, then two per node: with firstId 10, ID 12 gives 1 + 2 * 2 = 5,
        // and IDs that are not nodes give 0.
        return objectId >= this.firstId ? 1 + 2 * (objectId - this.firstId) : 0;
    }

    public @NotNull NodeType getKind(int objectId) {
        Preconditions.checkArgument(this.isNode(objectId));
        return this.kinds[objectId - this.firstId];
    }

    public @NotNull String getName(int objectId) {
        Preconditions.checkArgument(this.isNode(objectId));
        return this.names[objectId - this.firstId];
    }

    public @NotNull String getEdgeName(int objectId) {
        Preconditions.checkArgument(this.isNode(objectId));
        return this.edgeNames[objectId - this.firstId];
    }

    public boolean isValidEdge(int nodeId, int fieldIndex) {
        return nodeId >= this.firstId && fieldIndex >= 1;
    }

    public @NotNull EdgeType getEdgeType(int nodeId, int fieldIndex) {
        Preconditions.checkArgument(this.isValidEdge(nodeId, fieldIndex));
        // Field index 1 is the node's first edge, because the loader stores edge i in reference
        // slot 1 + i.
        return this.edgeTypes.getType(nodeId, fieldIndex - 1);
    }
}
