/*
 * Wraps one marked set. Its combined retained size is computed once in the constructor through the
 * retainer, while a DominatorIndex over it is built on first request and then cached.
 */
package com.alvero.ak.aa.dominator;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ak.dominators.OutgoingRefsView;
import com.alvero.util2.SparseLongArray;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class RetainedSet {
    private DominatorIndex dominatorIndex;
    @NotNull
    private final HeapSnapshot memoryPart;

    @NotNull
    private final HeapMarker snapshot;
    private final long retainedSize;

    public RetainedSet(@NotNull HeapSnapshot memoryPart, @NotNull HeapMarker snapshot) {
        this.memoryPart = memoryPart;
        this.snapshot = snapshot;
        this.retainedSize = memoryPart.getRetainer().retainedSize(snapshot);
    }

    @NotNull
    public HeapMarker getSnapshot() {
        return snapshot;
    }

    /**
     * Records each marked object's own retained size, keyed by object index. getDominatorIndex
     * marks exactly the indices this array yields.
     */
    private SparseLongArray collectSizes() {
        SparseLongArray sparseArray = new SparseLongArray(OutgoingRefsView.maxObjectsToShow + 1);
        com.alvero.core.snapshot.BitMarkerIterator iterator = snapshot.iterator();
        while (iterator.next()) {
            int objectIndex = iterator.current();
            sparseArray.put(objectIndex, memoryPart.getRetainedSize(objectIndex));
        }
        return sparseArray;
    }

    public DominatorIndex getDominatorIndex() {
        // The cache is lazy and unsynchronized, so concurrent first calls may each build an index.
        // Once cached, it does not reflect later changes to snapshot.
        if (dominatorIndex == null) {
            com.alvero.core.snapshot.HeapMarker markSet = memoryPart.newMarkSet();
            SparseLongArray operator = collectSizes();
            Iterator<com.alvero.util2.SparseLongArray.Entry> iterator = operator.iterator();
            while (iterator.hasNext()) {
                markSet.mark(iterator.next().objectIndex);
            }
            dominatorIndex = new DominatorIndex(markSet, memoryPart);
        }
        return dominatorIndex;
    }

    public long getRetainedSize() {
        return retainedSize;
    }
}
