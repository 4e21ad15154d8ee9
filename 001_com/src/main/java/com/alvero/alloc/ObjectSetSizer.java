/*
 * Sizes sets of heap snapshot objects held as HeapMarker bit sets, using native routines keyed by
 * the snapshot handle and sorted root ids to expand or build sets. Int array ranges become markers
 * first, single objects short-circuit to per-object sizes, and markers built here are closed once
 * summed.
 */
package com.alvero.alloc;

import com.alvero.Natives;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.Checks;
import com.alvero.util2.Counter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectSetSizer {
    private final HeapSnapshot graph;

    /**
     * The marker must start empty; the native call receives its words with the handle and roots,
     * and the marker is validated but not kept.
     */
    ObjectSetSizer(@NotNull HeapSnapshot g, @NotNull HeapMarker marks) {
        marks.assertEmpty();
        this.graph = g;
        Natives.f(g.getHandle(), g.getSortedRootIds(), marks.getWords());
        marks.validate();
    }

    /**
     * Sums shallow sizes: 0 when empty, one lookup for a single object, otherwise a walk over
     * every set bit.
     */
    public long measure(@NotNull HeapMarker marks) {
        if (marks.isEmpty()) {
            return 0L;
        }
        return marks.size() == 1 ? this.graph.getShallowSize(marks.first()) : sumSizes(marks);
    }

    private long sumSizes(@NotNull HeapMarker markers) {
        HeapSnapshot g = this.graph;
        long sum = 0L;

        BitMarkerIterator it = markers.iterator();
        while (it.next()) {
            sum += g.getShallowSize(it.current());
        }
        return sum;
    }

    public HeapMarker computeRetained(HeapMarker hs) { return expandReferences(hs); }

    /**
     * Returns a fresh marker filled natively from the input words and roots; the caller must close
     * it.
     */
    public HeapMarker expandReferences(HeapMarker hs) {
        HeapMarker marker = this.graph.newUnreachableSet();
        Natives.f0m(this.graph.getHandle(), hs.getWords(), this.graph.getSortedRootIds(), marker.getWords());
        marker.validate();
        return marker;
    }

    private HeapMarker toIdList(@NotNull int[] objects, int from, int to) {
        if (from < 0) {
            Checks.invalidIndex();
        }
        if (to > objects.length) {
            Checks.invalidIndex();
        }
        if (from > to) {
            Checks.invalidIndex();
        }

        HeapMarker marks = this.graph.newUnreachableSet();
        Natives.f0o(this.graph.getHandle(), objects, from, to, this.graph.getSortedRootIds(), marks.getWords());
        marks.validate();
        return marks;
    }

    public long measureArray(int[] objects) {
        return measureRange(objects, 0, objects.length);
    }

    /**
     * Needs 0 <= from <= to <= length. For example, from=2 and to=5 builds a three-id marker and
     * sums its shallow sizes, while a single element uses the retained size.
     */
    public long measureRange(@NotNull int[] objects, int from, int to) {
        if (from < 0) {
            Checks.invalidIndex();
        }
        if (to > objects.length) {
            Checks.invalidIndex();
        }
        if (from > to) {
            Checks.invalidIndex();
        }
        if (from == to) {
            return 0;
        } else if (from == to - 1) {
            return this.graph.getRetainedSize(objects[from]);
        } else {
            HeapMarker uniqueIds = toIdList(objects, from, to);

            long l;
            try {
                l = measure(uniqueIds);
            } finally {
                uniqueIds.close();
            }
            
            return l;
        }
    }

    /**
     * Expands the set natively unless dominators are enabled, no listener is given and exactly one
     * object is marked; the listener gets the expanded count.
     */
    public long measureWithListener(@NotNull HeapMarker uniqueObjects, @Nullable Counter progressListener) {
        if (uniqueObjects.isEmpty()) {
            return 0L;
        }
        if (HeapSnapshot.DOMINATORS_ENABLED && progressListener == null && uniqueObjects.size() == 1) {
            return this.graph.getRetainedSize(uniqueObjects.first());
        }

        HeapMarker hs = expandReferences(uniqueObjects);

        long l;
        try {
            l = measure(hs);
            if (progressListener != null) {
                progressListener.add(hs.size());
            }
        } finally {
            hs.close();
        }
        
        return l;
    }

    public long retainedSize(HeapMarker set) { return measureSet(set); }

    public long measureSet(HeapMarker set) {
        return measureWithListener(set, null);
    }
}
