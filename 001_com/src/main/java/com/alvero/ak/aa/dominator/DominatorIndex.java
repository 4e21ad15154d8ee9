package com.alvero.ak.aa.dominator;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.IntSetMap;

public final class DominatorIndex {
    private final IntSetMap dominatorMap;
    private final HeapMarker markedSet;

    public DominatorIndex(HeapMarker markedSet, HeapSnapshot memoryPart) {
        this.markedSet = markedSet.copy();
        this.dominatorMap = new IntSetMap();
        BitMarkerIterator iterator = markedSet.iterator();
        while (iterator.next()) {
            int objectIndex = iterator.current();
            int currentIndex = objectIndex;
            // Walks up the dominator chain until getDominator returns 0. Example: if 5 is
            // dominated by 9 and 9 is marked, the map gains 9 -> 5 and 5 is unmarked in the copy.
            // Marks are read from, and iteration runs over, the original set, so unmarking never
            // disturbs the walk.
            while (true) {
                int dominatorIndex;
                if ((dominatorIndex = memoryPart.getDominator(currentIndex)) == 0) {
                    break;
                }
                if (markedSet.isMarked(dominatorIndex)) {
                    this.markedSet.unmark(objectIndex);
                    dominatorMap.add(dominatorIndex, objectIndex);
                    break;
                }
                currentIndex = dominatorIndex;
            }
        }
    }

    public IntSetMap getDominatorMap() {
        return dominatorMap;
    }

    public HeapMarker getMarkedSet() {
        return markedSet;
    }
}
