/*
 * Estimates, then refines, the retained size of groups of marked heap objects. The constructor
 * adds each marked object's retained size to its group from objectAt and to every group
 * getDominated lists for it. A group with one contribution keeps that exact positive size, while
 * one with several holds the negated sum and is queued. Each release call takes one queued group,
 * measures its objects as a single set through the retainer and stores the exact value.
 */
package com.alvero.ak.aa.dominator;

import app.hash.ValueArray;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.WeightedList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RetainedSizeCache<G extends Retainable> {

    @NotNull
    public final HeapSnapshot memoryPart;

    @NotNull
    private final HeapMarker snapshot;

    // Indexed by vertex
    @NotNull
    private final ValueArray sizes = new ValueArray();    // Starts with 0; negatives are group sizes


    // Defines an order in which vertices should be processed, to estimate their retained sizes
    // Vertices MUST be unique across this collection
    @NotNull
    private final LinkedList<G> queue = new LinkedList<>();

    // Vertices MUST be unique across this collection
    @NotNull
    private final HashSet<G> pending = new HashSet<>();


    public RetainedSizeCache(@NotNull HeapMarker snapshot) {

        memoryPart = snapshot.getMemPart();
        this.snapshot = snapshot;

        // Holds each group once, since addSize returns true only on a group's first contribution.
        ArrayList<G> vertices = new ArrayList<>();

        for (BitMarkerIterator it = snapshot.iterator(); it.next(); ) {
            int objIndex = it.current();
            G v = objectAt(objIndex);

            long added = memoryPart.getRetainedSize(objIndex);
            if (addSize(v, added)) {
                vertices.add(v);
            }

            // Dominated groups receive the same size as the object. A group first reached this way
            // also goes into pending, which countCandidates subtracts for unpinned callers.
            for (G out : getDominated(v, this.snapshot)) {
                if (addSize(out, added)) {
                    pending.add(out);
                    vertices.add(out);
                }
            }
        }

        WeightedList<G> leafs = new WeightedList<>(sizes.size());
        for (G v : vertices) {
            long retained = getRetainedSize(v);
            // Example: objects of 100 and 50 leave -150, so the group is queued with weight 150. A
            // group with a single 100 stays at 100, counts as exact and leaves pending.
            if (retained <= 0) {
                leafs.add(v, -retained);
            } else {
                pending.remove(v);
            }
        }

        for (G v : leafs) {
            queue.add(v);
        }
    }


    /**
     * Pads sizes with zeros up to the group's index. Example: a group receiving 100, then 50, then
     * 30 stores 100, then -150, then -180.
     */
    private boolean addSize(G v, long size) {
        int index = v.getIndex(memoryPart);
        for (; index >= sizes.size(); ) {
            sizes.append(0);
        }

        long oldSize = sizes.get(index);
        if (oldSize == 0) {
            setSize(size, index);
            return true;
        } else {
            if (oldSize > 0) {
                sizes.set(index, -oldSize - size);
            } else {
                sizes.increase(index, -size);
            }
            return false;
        }
    }

    @NotNull
    protected abstract G objectAt(int vertex);

    @NotNull
    protected abstract G[] getDominated(@NotNull G v, @NotNull HeapMarker snapshot);


    // Must be called inside synchronized block
    private G takeNext(boolean pinned, @Nullable HashSet<G> rejected) {
        // When a rejected set is given, only groups inside it qualify. Unpinned callers also skip
        // pinned groups. Removing the group from the queue keeps any later call from taking it
        // again.
        for (Iterator<G> it = queue.iterator(); it.hasNext(); ) {
            G v = it.next();
            if (rejected != null && !rejected.contains(v)) {
                continue;
            }
            boolean vIsPinned = v.isPinned();
            if (!pinned && vIsPinned) {
                continue;
            }
            it.remove();
            if (vIsPinned) {
                pending.remove(v);
            }
            return v;
        }
        return null;
    }

    /**
     * Picks a group under the lock, measures it outside the lock so other threads can pick other
     * groups meanwhile, then stores the result under the lock. Groups in rejected are tried first,
     * and rejected must be non-null.
     */
    public void release(boolean pinned, HashSet<G> rejected) {
        G next;
        synchronized (this) {
            if (countCandidates(pinned) == 0) {
                return;
            }
            next = null;
            if (!rejected.isEmpty()) {
                next = takeNext(pinned, rejected);
            }
            if (next == null) {
                next = takeNext(pinned, null);
            }

            if (next == null) {
                Checks.fail();
            }
        }

        long newSize;
        try (HeapMarker s = memoryPart.newMarkSet()) {
            // Building snapshot of group and it's outside dominated vertices
            for (BitMarkerIterator it = snapshot.iterator(); it.next(); ) {
                int index = it.current();
                G v2 = objectAt(index);
                // Marks the group's own objects. Pinned callers also mark every object whose
                // dominated groups include it.
                if (!v2.equals(next)) {
                    if (!pinned || !ArrayUtils.contains(getDominated(v2, snapshot), next)) {
                        continue;
                    }
                }
                s.mark(index);
            }

            s.complete();
            newSize = memoryPart.getRetainer().retainedSize(s);
        }

        synchronized (this) {
            setSize(newSize, next.getIndex(memoryPart));
        }
    }

    /**
     * Accepts only a positive size over an empty or negated slot, so each group gets an exact size
     * at most once. An object with zero retained size fails here on its first contribution.
     */
    private void setSize(long size, int index) {
        if (size <= 0) {
            Checks.fail();
        }
        if (sizes.get(index) > 0) {
            Checks.fail();
        }
        sizes.set(index, size);
    }

    public int countCandidates(boolean pinned) {
        if (pinned) {
            return queue.size();
        }
        return queue.size() - pending.size();
    }


    /**
     * Returns 0 for a group never seen, a positive exact size, or a negative value whose magnitude
     * is the summed estimate still awaiting release.
     */
    public synchronized long getRetainedSize(@NotNull G v) {
        int index = v.getIndex(memoryPart);
        if (index >= sizes.size()) {
            return 0;
        }
        return sizes.get(index);
    }
}
