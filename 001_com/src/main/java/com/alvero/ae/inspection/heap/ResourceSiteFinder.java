/*
 * Measures, per class, how often each field declared by that class holds zero or null across the
 * instances in a scope. Fields at or above a percentage threshold are reported as LeakCandidate
 * entries. The constructor runs two phases under one progress bar. The first, 0 to 50, walks every
 * non-excluded object up its class chain, counting instances per class and non-zero values per
 * declared field. The second, 50 to 99, turns those counts into candidates, skipping flagged
 * classes when asked and classes seen fewer than minOccurences times. Portable heap dumps yield no
 * candidates.
 */
package com.alvero.ae.inspection.heap;

import collections.primitive.AbstractTranslatableIdMap;
import app.hash.IntObjectMap;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.config.FieldRef;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.ColumnCache;
import com.alvero.support.ArrayUtil;
import com.alvero.ui.AnalysisProgress;

import java.util.ArrayList;

/**
 * Finds instance fields that are null or zero in at least the given percentage
 * of the instances of their declaring class.
 */
final class ResourceSiteFinder {

    private final LeakCandidate[] results;

    public ResourceSiteFinder(Heap heap, MemPartMarker scope, int threshold, int minOccurences, boolean excludeFlagged) {
        if (heap.getDatabase().isPhd()) {
            results = new LeakCandidate[0];
            return;
        }

        AnalysisProgress progress = AnalysisProgress.current();
        // counters maps a class id to one counter per field that class declares itself. totals
        // counts the instances whose class chain includes that class, so a superclass's total also
        // covers its subclasses' instances.
        IntObjectMap<int[]> counters = new IntObjectMap<>(heap.getClassIds().length);
        AbstractTranslatableIdMap totals = new AbstractTranslatableIdMap(heap.getClassIds().length, 1.0F);
        progress.pushRange(0, 50);
        try {
            AnalysisProgress.SetBitIterator iterator = progress.track(scope);
            while (iterator.tryAdvance()) {
                int objectId = iterator.getTotal();
                if (heap.isExcluded(objectId)) {
                    continue;
                }
                int classId = heap.getObjectClassId(objectId);
                // Climbs the class chain until id 0, so each inherited field is counted under the
                // class that declares it.
                while (classId != 0) {
                    ClassMetadata metadata = heap.getClassMetadata(classId);
                    int limit = metadata.getInstanceFieldCount();
                    int superId = metadata.getSuperId();
                    // This class's own fields occupy instance indices offset to limit-1, where
                    // offset is the superclass's field count. For example, a class with 5 fields
                    // whose super has 3 owns indices 3 and 4 and gets a counter array of length 2.
                    int offset = superId != 0 ? heap.getClassMetadata(superId).getInstanceFieldCount() : 0;

                    // Non-zero values per field declared in this class
                    int[] subTotals = counters.get(classId);
                    if (subTotals == null) {
                        subTotals = ArrayUtil.newIntArray(limit - offset);
                        counters.put(classId, subTotals);
                    }

                    // Counts non-zero values; the zero count is derived later as total minus this
                    // count.
                    for (int i = offset; i < limit; i++) {
                        if (heap.getFieldValue(objectId, 1 + i) != 0) {
                            subTotals[i - offset]++;
                        }
                    }
                    totals.add(classId, 1);
                    classId = metadata.getSuperId();
                }
            }
        } finally {
            progress.popRange();
        }

        ArrayList<LeakCandidate> candidates = new ArrayList<>();
        ColumnCache cache = heap.getColumnCache();

        AnalysisProgress.ProgressStep step = progress.beginSteps(50, 99, counters.size());
        try {
            for (int classId : counters.keys()) {
                step.tick();
                if (excludeFlagged && cache.hasFlag(heap.getClassMetadata(classId).getDescriptor())) {
                    continue;
                }
                int total = totals.get(classId);
                if (total < minOccurences) {
                    continue;
                }
                int[] subTotals = counters.get(classId);
                for (int i = 0; i < subTotals.length; i++) {
                    // Zero or null count for field i. For example, a total of 40 with 10 non-zero
                    // gives 30, percent gives 75, and the field is reported for any threshold up
                    // to 75.
                    int occurences = total - subTotals[i];
                    if (percent(occurences, total) >= threshold) {
                        ClassMetadata metadata = heap.getClassMetadata(classId);
                        int superId = metadata.getSuperId();
                        // Recomputes the first phase's offset to map the local index i back to the
                        // class's instance field index.
                        int offset = superId != 0 ? heap.getClassMetadata(superId).getInstanceFieldCount() : 0;
                        FieldRef field = Preconditions2.requireNonNull(metadata.getInstanceField(offset + i));
                        candidates.add(new LeakCandidate(classId, field, occurences, total));
                    }
                }
            }
        } finally {
            progress.popRange();
        }
        results = candidates.toArray(new LeakCandidate[0]);
    }

    /**
     * One reported field: objectId carries the class id passed by the finder, classInfo the field,
     * unclosedCount the zero or null occurrences, and totalCount the instances counted.
     */
    public static final class LeakCandidate {
        public final int objectId;
        public final @NotNull FieldRef classInfo;
        public final int unclosedCount;
        public final int totalCount;

        public LeakCandidate(int objectId, @NotNull FieldRef classInfo, int unclosedCount, int totalCount) {
            this.objectId = objectId;
            this.classInfo = classInfo;
            this.unclosedCount = unclosedCount;
            this.totalCount = totalCount;
        }

        public int getPercent() {
            return percent(unclosedCount, totalCount);
        }

        /**
         * One pointer per zero-valued slot; for example, 30 occurrences with 8-byte pointers give
         * 240.
         */
        public int getBytes(Heap heap) {
            return unclosedCount * heap.getPointerSize();
        }

        /**
         * Uses objectId as a class id to name the declaring class.
         */
        public @NotNull ClassName getObject(Heap heap) {
            return heap.getClassMetadata(objectId).getOwner().getName();
        }
    }

    private static int percent(int unclosedCount, int totalCount) {
        // The cast truncates, so 2 of 3 gives 66, not 67. In the finder, every class in counters
        // also has a total of at least one, so the division there stays finite.
        return (int) (100.0 * unclosedCount / totalCount);
    }

    public LeakCandidate[] getResults() {
        return results;
    }
}
