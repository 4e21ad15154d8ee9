package com.alvero.ae.retention.graph;

import com.alvero.allocation.Heap;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.IntSetMap;

/**
 * For each object of the graph, walks up its referrer chain to the nearest object that is
 * also in the graph and records that pair. Objects for which such a pair is found are
 * taken out of the copied marker.
 */
public final class ReferrersIndex {
    private final IntSetMap referrers;
    private final MemPartMarker reachableObjects;

    public ReferrersIndex(MemPartMarker graph, Heap state) {
        // Removals go to the copy while iteration and isMarked use the original, so unmarking
        // never changes which objects are visited or matched.
        this.reachableObjects = graph.copy();
        this.referrers = new IntSetMap();
        BitIterator iter = graph.iterator();
        while (iter.advance()) {
            int objectIndex = iter.current();
            int referrer = objectIndex;
            // A zero ends the chain. Only the first marked referrer is recorded. If A refers to B
            // and both are marked, B is unmarked and A maps to B.
            while ((referrer = state.nextReferrer(referrer)) != 0) {
                if (graph.isMarked(referrer)) {
                    reachableObjects.unmark(objectIndex);
                    referrers.add(referrer, objectIndex);
                    break;
                }
            }
        }
    }

    public IntSetMap getReferrers() {
        return referrers;
    }

    public MemPartMarker getReachableObjects() {
        return reachableObjects;
    }
}
