/*
 * Builds an in-degree table in one pass over the heap's object marker, raising the entry of each
 * non-zero target found in any reference slot.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.ui.AnalysisProgress;
import com.alvero.marker.MemPartMarker;

/** Counts, for every object of the heap, the references pointing to it. */
final class InboundCounter {
    /**
     * Indexed by object id and sized to the marker capacity; a target referenced twice by one
     * object counts twice.
     */
    final int[] inboundCounts;

    InboundCounter(@NotNull Heap heap) {
        MemPartMarker allObjects = heap.getObjectMarker();
        inboundCounts = new int[allObjects.getCapacity()];
        AnalysisProgress.SetBitIterator it = AnalysisProgress.getInstance().iterate(allObjects);
        while (it.advance()) {
            int objectId = it.current();
            int refs = heap.getRefCount(objectId);
            for (int slot = 0; slot < refs; ++ slot) {
                int targetId = heap.getRef(objectId, slot);
                // Id 0 is an empty slot and is skipped, so inboundCounts[0] stays 0.
                if (targetId != 0) {
                    inboundCounts[targetId] ++;
                }
            }
        }
    }
}
