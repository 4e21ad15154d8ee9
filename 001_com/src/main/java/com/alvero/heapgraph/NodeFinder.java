/*
 * Narrows the objects marked in a source marker to the snapshot nodes whose resolved class name
 * equals the given name. The matches are marked in a new marker of the same heap, and IDs below
 * the view's first node ID are skipped.
 */
package com.alvero.heapgraph;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;
import com.alvero.allocation.Heap;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;

public class NodeFinder {
    public static @NotNull MemPartMarker markByName(@NotNull MemPartMarker source, @NotNull String name) {
        Heap memPart = source.getMemPart();
        MemPartMarker nodes = memPart.createMarker();
        // Requires the heap to carry a SnapshotView, which heaps built by SnapshotLoader do.
        SnapshotView snapshotView = Preconditions.requireNonNull(memPart.snapshotView);
        BitIterator iterator = source.iterator();

        while(iterator.hasNext()) {
            int objectId = iterator.next();
            if (snapshotView.isNode(objectId)) {
                String edgeName = snapshotView.getEdgeName(objectId);
                if (name.equals(edgeName)) {
                    nodes.mark(objectId);
                }
            }
        }

        return nodes;
    }
}
