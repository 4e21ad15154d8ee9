/*
 * Sums object counts and shallow sizes per class from a heap snapshot, split by reachability
 * level, and caches element counts for collection-like objects. The constructor does all the
 * aggregation. Worker threads each fill their own NodeCounters while visiting the snapshot's
 * scratch set. The results are merged into objectCounts and objectSizes, and each class's totals
 * are also pushed up through its superclasses and interfaces into the retained maps.
 * computeChildCounts then walks the reference collections once to fill childCounts and countCache.
 * Later queries read these maps, and countObjects and getRetainedSize compute a value on a cache
 * miss and store it.
 */
package com.alvero.alloc;

import com.alvero.allocation.ReachabilityLevel;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.g.d.collections.ArrayCursor;
import com.alvero.g.d.collections.ArrayElements;
import com.alvero.g.d.collections.ReferenceWalker;
import com.alvero.graph.ParallelResultCollector;
import app.hash.IntBitSet;
import app.hash.IntIntMap;
import app.hash.IntLongMap;
import app.hash.ByteMap;
import com.alvero.ui.ProgressModel;
import com.alvero.util2.Checks;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class ObjectCountCalculator {
    /** Number of objects of each class, one map per reachability level. */
    private final IntIntMap[]  objectCounts;

    /** Number of objects of each class including instances of its subclasses and implementations, one map per reachability level. */
    private final IntIntMap[]  retainedCounts;

    /** Summed shallow size of the objects of each class, one map per reachability level. */
    private final IntLongMap[] objectSizes;

    /** Summed shallow size of the objects of each class including subclasses and implementations, one map per reachability level. */
    private final IntLongMap[] retainedSizes;

    /**
     * Cache for getRetainedSize, where 0 means not yet computed, so a real zero is stored as -1
     * through encodeSize.
     */
    @NotNull private final IntLongMap sizeCache  = new IntLongMap();

    /**
     * Element count per child object, filled by computeChildCounts and read by getChildCount.
     */
    @NotNull private final SmallCountStore childCounts = new SmallCountStore();

    /**
     * Element count per node, seeded by computeChildCounts for segmented walkers and filled lazily
     * by countObjects. It uses the same encoding: 0 means absent and -1 means zero.
     */
    @NotNull private final IntIntMap countCache  = new IntIntMap();

    @NotNull private final HeapSnapshot snapshot;

    public ObjectCountCalculator(@NotNull HeapSnapshot snapshot) {
        this.snapshot = snapshot;

        ProgressModel progress = ProgressModel.getCurrent();

        int[] rootIds = snapshot.getRootIds();
        // Four maps, one per reachability level, presized to the root count with load factor 1.
        // The assert keeps the literal count in step with the enum.
        objectCounts = new IntIntMap[]{new IntIntMap(rootIds.length, 1f), new IntIntMap(rootIds.length, 1f), new IntIntMap(rootIds.length, 1f), new IntIntMap(rootIds.length, 1f)};
        Checks.assertEqual(objectCounts.length, ReachabilityLevel.values().length);

        retainedCounts = new IntIntMap[]{new IntIntMap(rootIds.length, 1f), new IntIntMap(rootIds.length, 1f), new IntIntMap(rootIds.length, 1f), new IntIntMap(rootIds.length, 1f)};
        Checks.assertEqual(retainedCounts.length, ReachabilityLevel.values().length);

        objectSizes = new IntLongMap[]{new IntLongMap(rootIds.length, 1f), new IntLongMap(rootIds.length, 1f), new IntLongMap(rootIds.length, 1f), new IntLongMap(rootIds.length, 1f)};
        Checks.assertEqual(objectSizes.length, ReachabilityLevel.values().length);

        retainedSizes = new IntLongMap[]{new IntLongMap(rootIds.length, 1f), new IntLongMap(rootIds.length, 1f), new IntLongMap(rootIds.length, 1f), new IntLongMap(rootIds.length, 1f)};
        Checks.assertEqual(retainedSizes.length, ReachabilityLevel.values().length);

        // Collecting and merging report progress in the 0 to 90 band, and the finally pops that
        // range even if a worker or a merge throws.
        progress.pushRange(0, 90);
        try {

            //
            // Collect per-thread calculations
            ArrayList<NodeCounters> threadLocalCounts = new ParallelResultCollector<NodeCounters>() {
                @Override
                protected boolean visitObject(int nodeId, @NotNull NodeCounters counters) {
                    // Runs on worker threads, each with its own counters, so no locking is needed
                    // here. The reachability ordinal picks which map gets the object.
                    int classId = snapshot.getClassId(nodeId);
                    counters.addObject(snapshot.getReachability(nodeId).ordinal(), classId, snapshot.getShallowSize(nodeId));

                    return true;
                }

                @Override
                @NotNull
                protected NodeCounters createCounters() {
                    return new NodeCounters(snapshot);
                }
            }.collectResults(snapshot.getScratchSet());


            //
            // Merge data from all threads
            IntBitSet tmp = new IntBitSet();

            for (int i = 0; i < ReachabilityLevel.values().length; i++) {
                for (NodeCounters threadResult: threadLocalCounts) {

                    // Merge object counts
                    final IntIntMap countsMap = this.objectCounts[i];
                    final IntIntMap retainedMap = this.retainedCounts[i];
                    threadResult.objectCounters[i].forEachEntry((classId, count) -> {
                        tmp.clear();
                        countsMap.add(classId, count);
                        propagateCounts(classId, count, retainedMap, tmp, snapshot);
                        return true;
                    });

                    // Merge object sizes
                    final IntLongMap sizesMap = this.objectSizes[i];
                    final IntLongMap retainedSizesMap = this.retainedSizes[i];
                    threadResult.objectSizeCounters[i].forEachEntry((classId, size) -> {
                        tmp.clear();

                        sizesMap.add(classId, size);
                        propagateSizes(classId, size, retainedSizesMap, tmp, snapshot);

                        return true;
                    });
                }
            }
        } finally {
            progress.popRange();
        }

        // Element counts of the elements of reference collections
        computeChildCounts();

        // Reached only after computeChildCounts has filled childCounts and countCache, and 95
        // marks the end of the constructor's work.
        progress.updateProgress(95);
    }

    /**
     * Adds count to typeId, then recurses into its superclass and each of its interfaces, with tmp
     * stopping repeat visits. A superIndex of 0 ends the superclass chain. The type's own entry is
     * included, so a retained total is the class's own count plus that of every subtype.
     */
    private void propagateCounts(int typeId, int count, @NotNull IntIntMap map, @NotNull IntBitSet tmp, @NotNull HeapSnapshot snapshot) {
        if (tmp.contains(typeId)) {
            return;
        }

        tmp.add(typeId);

        map.add(typeId, count);

        ClassInfo classInfo = snapshot.getClassInfo(typeId);
        final int superIndex = classInfo.getSuperIndex();
        if (superIndex != 0) {
            propagateCounts(superIndex, count, map, tmp, snapshot);
        }
        for (int i = 0, count2 = classInfo.getInterfaceCount(); i < count2; i++) {
            propagateCounts(classInfo.getInterfaceIndex(i), count, map, tmp, snapshot);
        }
    }

    /**
     * Same walk as propagateCounts, but sums long sizes into the retained size map.
     */
    private void propagateSizes(int typeId, long size, IntLongMap map, IntBitSet tmp, HeapSnapshot snapshot) {
        if (tmp.contains(typeId)) {
            return;
        }

        tmp.add(typeId);

        map.add(typeId, size);

        ClassInfo classInfo = snapshot.getClassInfo(typeId);
        final int superIndex = classInfo.getSuperIndex();
        if (superIndex != 0) {
            propagateSizes(superIndex, size, map, tmp, snapshot);
        }
        for (int i = 0, count = classInfo.getInterfaceCount(); i < count; i++) {
            propagateSizes(classInfo.getInterfaceIndex(i), size, map, tmp, snapshot);
        }
    }

    /**
     * A classId of 0 trips the assertion. When shallow is true this reads the propagated map,
     * which includes subtypes, and when it is false it reads the class's own count.
     */
    public int countOf(int classId, boolean shallow, ReachabilityLevel level) {
        if (classId == 0) {
            Checks.assertionFailed();
        }
        return shallow ? retainedCounts[level.ordinal()].get(classId) : objectCounts[level.ordinal()].get(classId);
    }

    /**
     * Chooses the map the same way as countOf: shallow true reads retainedSizes, and false reads
     * objectSizes.
     */
    public long sizeOf(int classId, boolean shallow, ReachabilityLevel level) {
        if (classId == 0) {
            Checks.assertionFailed();
        }
        return shallow ? retainedSizes[level.ordinal()].get(classId) : objectSizes[level.ordinal()].get(classId);
    }

    /**
     * On a cache hit, a stored -1 decodes back to 0. On a miss, it asks snapshot.countZeroElements
     * and caches the encoded result.
     */
    public long getRetainedSize(int objectId) {
        long size = sizeCache.get(objectId);
        if (size != 0) {
            return decodeSize(size);
        }

        size = snapshot.countZeroElements(objectId);
        sizeCache.put(objectId, encodeSize(size));
        return size;
    }

    public int getChunkSize(int objectId) { return getChildCount(objectId); }

    /** The entry count recorded for a chain head (a chunk), as the hash node walkers read it. */
    public int countOf(int objectId) { return getChildCount(objectId); }

    public int getChildCount(int objectId) {
        return childCounts.getCount(objectId);
    }

    /**
     * For each marked node whose layout is a ReferenceWalker, counts the elements of every
     * non-null child and records that count per child. Children with a null layout are skipped and
     * add nothing to the node's total.
     */
    private void computeChildCounts() {
        HeapSnapshot snapshot = this.snapshot;

        BitMarkerIterator markers = snapshot.getScratchSet().markerIterator();
        while (markers.next()) {
            int nodeId = markers.current();

            ArrayElements elements = snapshot.getClassInfoOf(nodeId).getLayout();
            if (!(elements instanceof ReferenceWalker)) {
                continue;
            }

            ReferenceWalker children = (ReferenceWalker) elements;

            int totalCount = 0;
            ArrayCursor i = children.openCursor(snapshot, nodeId);
            while (i.advance()) {
                int childId = i.currentId();
                if (childId == 0) {
                    continue;
                }

                int childCount = 0;
                ArrayElements childChildren = snapshot.getClassInfoOf(childId).getLayout();
                if (childChildren == null) {
                    continue;
                }

                ArrayCursor j = childChildren.elementCursor(snapshot, childId);
                while (j.advance()) {
                    childCount++;
                }

                childCounts.setCount(childId, childCount);

                totalCount += childCount;
            }

            // Only segmented walkers get their summed total cached, so countObjects returns that
            // sum for them instead of walking their own elements.
            if (children.isSegmented()) {
                countCache.put(nodeId, encodeCount(totalCount));
            }
        }
    }

    /** countObjects under the name the collection walkers call. */
    public int countWith(@NotNull HeapSnapshot snapshot, @NotNull ArrayElements elements, int nodeId) { return countObjects(snapshot, elements, nodeId); }

    public int computeSize(@NotNull HeapSnapshot snapshot, @NotNull ArrayElements elements, int nodeId) { return countObjects(snapshot, elements, nodeId); }

    /**
     * Returns the cached count if one exists, and otherwise walks every element with
     * elementCursor, then caches and returns the count. Example: an empty collection yields 0,
     * which is stored as -1, and later reads decode it to 0 without walking again.
     */
    public int countObjects(@NotNull HeapSnapshot snapshot, @NotNull ArrayElements elements, int nodeId) {
        int count = countCache.get(nodeId);
        if (count != 0) {
            return decodeCount(count);
        }

        count = 0;
        ArrayCursor i = elements.elementCursor(snapshot, nodeId);
        while (i.advance()) {
            count++;
        }

        countCache.put(nodeId, encodeCount(count));
        return count;
    }

    /**
     * Maps 0 to -1 because the cache maps use 0 for a missing key, and a negative input trips the
     * assertion.
     */
    private static int encodeCount(int count) {
        if (count < 0) {
            Checks.assertionFailed();
        }
        return (count == 0) ? -1 : count;
    }

    private static int decodeCount(int count) {
        return Math.max(count, 0);
    }

    private static long encodeSize(long size) {
        if (size < 0) {
            Checks.assertionFailed();
        }
        return (size == 0) ? -1 : size;
    }

    private static long decodeSize(long size) {
        return (size < 0) ? 0 : size;
    }

    /**
     * Per-thread accumulator holding one count map and one size map per reachability level,
     * indexed by ordinal.
     */
    private static class NodeCounters {
        @NotNull final IntIntMap[]  objectCounters;
        @NotNull final IntLongMap[] objectSizeCounters;

        public NodeCounters(@NotNull HeapSnapshot snapshot) {
            int[] rootIds = snapshot.getRootIds();
            this.objectCounters = new IntIntMap[]{new IntIntMap(rootIds.length, 1f), new IntIntMap(rootIds.length, 1f), new IntIntMap(rootIds.length, 1f), new IntIntMap(rootIds.length, 1f)};
            Checks.assertEqual(objectCounters.length, ReachabilityLevel.values().length);

            this.objectSizeCounters = new IntLongMap[]{new IntLongMap(rootIds.length, 1f), new IntLongMap(rootIds.length, 1f), new IntLongMap(rootIds.length, 1f), new IntLongMap(rootIds.length, 1f)};
            Checks.assertEqual(objectSizeCounters.length, ReachabilityLevel.values().length);
        }

        public void addObject(int nodeReachability, int classId, long sizeInBytes) {
            this.objectCounters[nodeReachability].add(classId, 1);
            this.objectSizeCounters[nodeReachability].add(classId, sizeInBytes);
        }
    }

    /**
     * Packs counts per key into single bytes and spills counts above 127 into an int map.
     */
    private static class SmallCountStore {
        final ByteMap    byteCounts     = new ByteMap();
        final IntIntMap overflowCounts = new IntIntMap();

        public int getCount(int key) {
            byte val = byteCounts.get(key);
            // A negative byte is the 0xff marker, meaning the real value is in overflowCounts.
            // Example: 300 is stored as byte -1, with 300 kept in the overflow map.
            if (val >= 0) {
                return val;
            }
            return overflowCounts.get(key);
        }

        public void setCount(int key, int count) {
            if (count < 0) {
                Checks.assertionFailed();
            }

            // Counts that fit in a byte are stored directly; larger ones are marked with -1 and kept in the overflow map
            if (count <= Byte.MAX_VALUE) {
                byteCounts.put(key, (byte) count);
            } else {
                byteCounts.put(key, (byte) 0xff);
                overflowCounts.put(key, count);
            }
        }
    }
}
