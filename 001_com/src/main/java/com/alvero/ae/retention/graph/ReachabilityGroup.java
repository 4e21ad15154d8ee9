package com.alvero.ae.retention.graph;

import app.hash.LongList;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.ArrayUtil;
import com.alvero.support.TopValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Collects the groups of the marked nodes, queues the ones seen more than once by summed retained
 * size, and measures them one at a time on request.
 */
public abstract class ReachabilityGroup<G extends Reachable> {
    // Per group index: 0 = not seen yet, positive = measured size,
    // negative = minus the summed retained sizes of a group that still has to be measured.
    @NotNull
    private final LongList sizes = new LongList();
    // Groups that still have to be measured.
    @NotNull
    private final LinkedList<G> pending = new LinkedList<>();
    // Groups reached through dominated nodes.
    @NotNull
    private final HashSet<G> finalizable = new HashSet<>();
    @NotNull
    public final Heap memPart;
    @NotNull
    private final MemPartMarker graph;

    public ReachabilityGroup(@NotNull MemPartMarker graph) {
        memPart = graph.getMemPart();
        this.graph = graph;
        // Collect the groups of all nodes and their dominated nodes, summing up retained sizes.
        ArrayList<G> groupSet = new ArrayList<>();
        BitIterator iter = graph.iterator();
        while (iter.advance()) {
            int node = iter.current();
            G object = getNodeAt(node);
            long nodeSize = memPart.getRetainedSize(node);
            // visit returns true only on a group's first visit, so every group is added to
            // groupSet at most once.
            boolean isTop = visit(object, nodeSize);
            if (isTop) {
                groupSet.add(object);
            }
            for (G dominated : getDominated(object, this.graph)) {
                isTop = visit(dominated, nodeSize);
                if (isTop) {
                    finalizable.add(dominated);
                    groupSet.add(dominated);
                }
            }
        }
        // Only entries still zero or negative are queued, ranked by their summed retained size.
        // Groups seen just once already hold a positive size and leave finalizable.
        TopValues<G> topList = new TopValues<>(sizes.size());
        for (G set : groupSet) {
            long retainedSize = getRetainedSize(set);
            if (retainedSize <= 0) {
                topList.add(set, -retainedSize);
            } else {
                finalizable.remove(set);
            }
        }
        for (G set : topList) {
            pending.add(set);
        }
    }

    /**
     * The first visit stores the node size as the measured size. Later visits turn the entry
     * negative and keep adding. Sizes 40, 24 and 16 give 40, then -64, then -80.
     */
    private boolean visit(G node, long size) {
        int index = node.getIndex(memPart);
        // Grows the table with zeros so any index from getIndex is addressable.
        while (index >= sizes.size()) {
            sizes.append(0);
        }
        long existingSize = sizes.get(index);
        if (existingSize == 0) {
            recordSize(size, index);
            return true;
        } else if (existingSize > 0) {
            sizes.set(index, -existingSize - size);
        } else {
            sizes.add(index, -size);
        }
        return false;
    }

    @NotNull
    protected abstract G getNodeAt(int node);

    @NotNull
    protected abstract G[] getDominated(@NotNull G object, @NotNull MemPartMarker graph);

    /**
     * Returns the first pending group that is in lookupKey, or any pending group when lookupKey is
     * null. Groups pending finalization qualify only when that is requested. Returns null if none
     * qualifies.
     */
    private G pollPending(boolean pendingFinalization, @Nullable2 HashSet<G> lookupKey) {
        for (Iterator<G> i = pending.iterator(); i.hasNext(); ) {
            G set = i.next();
            if (lookupKey != null && !lookupKey.contains(set)) {
                continue;
            }
            boolean isDependent = set.isPendingFinalization();
            if (pendingFinalization || !isDependent) {
                i.remove();
                // Also dropped from finalizable so getCount stays in step with pending.
                if (isDependent) {
                    finalizable.remove(set);
                }
                return set;
            }
        }
        return null;
    }

    public void releaseBest(boolean pendingFinalization, HashSet<G> selection) {
        G best;
        synchronized (this) {
            if (getCount(pendingFinalization) == 0) {
                return;
            }
            // Prefer a group from the selection, else take any pending one.
            G set = null;
            if (!selection.isEmpty()) {
                set = pollPending(pendingFinalization, selection);
            }
            best = set != null ? set : pollPending(pendingFinalization, null);
            best = Preconditions2.requireNonNull(best);
        }
        // Measure the total size of the nodes that belong to the chosen group.
        long newObjectsSize;
        try (MemPartMarker graph = memPart.newMarker()) {
            BitIterator iter = this.graph.iterator();
            while (iter.advance()) {
                int node = iter.current();
                G object = getNodeAt(node);
                // Marks the chosen group's own nodes. With pendingFinalization, it also marks
                // nodes whose dominated groups include it.
                if (!object.equals(best) && (!pendingFinalization || !ArrayUtil.contains(getDominated(object, this.graph), best))) {
                    continue;
                }
                graph.mark(node);
            }
            graph.finish();
            newObjectsSize = memPart.getSizeCalculator().computeSize(graph);
        }
        synchronized (this) {
            recordSize(newObjectsSize, best.getIndex(memPart));
        }
    }

    /**
     * Only an unmeasured entry (zero or negative) is overwritten, and only with a positive size,
     * so a group is measured at most once.
     */
    private void recordSize(long newObjectsSize, int index) {
        Preconditions2.requireTrue(sizes.get(index) <= 0);
        sizes.set(index, Preconditions2.requirePositive(newObjectsSize));
    }

    /**
     * Without pendingFinalization, groups in finalizable are not counted.
     */
    public int getCount(boolean pendingFinalization) {
        if (pendingFinalization) {
            return pending.size();
        } else {
            return pending.size() - finalizable.size();
        }
    }

    public int remainingCount(boolean pendingFinalization) { return getCount(pendingFinalization); }

    public void calculateNext(boolean pendingFinalization, HashSet<G> selection) { releaseBest(pendingFinalization, selection); }

    /**
     * Returns 0 for an index never seen, a negative summed retained size while unmeasured, and a
     * positive size once measured.
     */
    public synchronized long getRetainedSize(@NotNull G object) {
        int index = object.getIndex(memPart);
        if (index >= sizes.size()) {
            return 0;
        }
        return sizes.get(index);
    }
}
