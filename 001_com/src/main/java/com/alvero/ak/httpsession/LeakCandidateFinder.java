/*
 * Scans the instances in a scope and reports (class, field) pairs where the field is unset in at
 * least a threshold percentage of that class's instances. The first phase walks every non-class
 * object and counts its instance, and each non-zero field, against its own class and every
 * superclass. Fields are attributed to the class that declares them. The second phase turns those
 * counts into LeakCandidate records, filtered by minimum instance count and optionally by the
 * reachability catalog. Portable Heap Dumps skip both phases and yield an empty result.
 */
package com.alvero.ak.httpsession;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.graph.FilteredRowCache;
import app.hash.IntIntMap;
import app.hash.IntMap;
import com.alvero.reference.ClassRef;
import com.alvero.reference.FieldRef;
import com.alvero.ui.ProgressModel;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

final class LeakCandidateFinder {
    /**
     * Filled once in the constructor. It is an empty array, never null, when nothing qualifies.
     */
    private final LeakCandidate[] candidates;

    public LeakCandidateFinder(
            HeapSnapshot memPart,
            HeapMarker scope,
            int threshold,
            int minInstances,
            boolean ignoreAws)
    {
        // Portable Heap Dumps produce no candidates.
        if (memPart.getSnapshotInfo().isPhd()) {
            // Assigned here because the final field must be set on every return path;
            // getCandidates then returns an empty array.
            candidates = new LeakCandidate[0];
            return;
        }
        final ProgressModel progress = ProgressModel.getCurrent();
        // Maps class id to an int array with one slot per field that the class itself declares,
        // counting instances where that field is non-zero.
        final IntMap counts = new IntMap(memPart.getRootIds().length);
        // Maps class id to the number of instances of that class or any subclass seen in scope.
        final IntIntMap total = new IntIntMap(memPart.getRootIds().length, 1f);
        // The first phase reports progress in the 0 to 50 range; popRange in the finally block
        // closes it even if counting throws.
        progress.pushRange(0, 50);
        try {
            final ProgressModel.ProgressCounter nodes = progress.createCounter(scope);
            while (nodes.advance()) {
                final int nodeId = nodes.getCount();
                // Class objects themselves are not instances to analyse.
                if (memPart.isClass(nodeId)) {
                    continue;
                }
                int classId = memPart.getClassId(nodeId);
                // Climbs the superclass chain until id 0, so an instance is counted once for its
                // own class and once for each ancestor.
                while (classId != 0) {
                    final ClassInfo classInfo = memPart.getClassInfo(classId);
                    final int allFields = classInfo.getFieldCount();
                    final int superId = classInfo.getSuperIndex();
                    // Fields are indexed with inherited ones first, so this class's own fields are
                    // indices superFields to allFields - 1; with 3 inherited and 5 total, the
                    // array has 2 slots.
                    final int superFields = (superId != 0) ? memPart.getClassInfo(superId).getFieldCount() : 0;
                    int[] classCounts = (int[]) counts.get(classId);
                    if (classCounts == null) {
                        // Created lazily on the first instance seen for this class, so classes
                        // with no instances in scope never appear in counts.
                        classCounts = ArrayUtils.newIntArray(allFields - superFields);
                        counts.put(classId, classCounts);
                    }
                    for (int i = superFields; i < allFields; i++) {
                        // The field at index i is read at slot 1 + i; any non-zero value counts
                        // the field as set for this instance.
                        if (memPart.getRef(nodeId, 1 + i) != 0) {
                            classCounts[i - superFields] += 1;
                        }
                    }
                    total.increment(classId, 1);
                    classId = classInfo.getSuperIndex();
                }
            }
        } finally {
            progress.popRange();
        }

        final ArrayList candidates = new ArrayList();
        final FilteredRowCache cache = memPart.getReachabilityCatalog();

        // The second phase reports one step per class in counts over the 50 to 99 range.
        final ProgressModel.StepReporter stepper = progress.beginStepping(50, 99, counts.size());
        try {
            for (int classId : counts.keys()) {
                stepper.step();

                // With ignoreAws set, classes whose name the reachability catalog filters are
                // dropped before any field is examined.
                if (ignoreAws && cache.isFiltered(memPart.getClassInfo(classId).getClassName())) {
                    continue;
                }

                final int classTotal = total.get(classId);
                // Classes with fewer instances than minInstances are skipped, so small samples
                // cannot reach the threshold.
                if (classTotal < minInstances) {
                    continue;
                }
                final int[] classCounts = (int[]) counts.get(classId);
                for (int i = 0; i < classCounts.length; i++) {
                    // Instances where the field is unset, e.g. 200 instances with 10 set gives
                    // 190.
                    final int fullCount = classTotal - classCounts[i];
                    // 190 of 200 is 95 percent, so a threshold of 90 reports this field and a
                    // threshold of 96 does not.
                    if (percent(fullCount, classTotal) >= threshold) {
                        final ClassInfo classInfo = memPart.getClassInfo(classId);
                        final int superId = classInfo.getSuperIndex();
                        // Recomputes the inherited-field offset to map the own-field slot i back
                        // to the class's full field index.
                        final int superFields = (superId != 0) ? memPart.getClassInfo(superId).getFieldCount() : 0;
                        final FieldRef field = classInfo.getField(i + superFields);
                        if (field == null) {
                            Checks.fail();
                        }
                        candidates.add(new LeakCandidate(classId, field, fullCount, classTotal));
                    }
                }
            }
        } finally {
            progress.popRange();
        }

        this.candidates = (LeakCandidate[]) candidates.toArray(new LeakCandidate[0]);
    }

    /**
     * Truncates toward zero, so 199 of 200 gives 99, not 100.
     */
    private static int percent(int numerator, int denominator) {
        return (int) (100.0 * numerator / denominator);
    }

    public LeakCandidate[] getCandidates() {
        return candidates;
    }

    /**
     * One reported field: count is the number of instances where it is unset, and total is the
     * instance count of the class including subclasses.
     */
    public static final class LeakCandidate {
        public final int classId;
        public final @NotNull FieldRef field;
        public final int count;
        public final int total;

        public LeakCandidate(int classId, @NotNull FieldRef field, int count, int total) {
            if (field == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            this.classId = classId;
            this.field = field;
            this.count = count;
            this.total = total;
        }

        public int getPercent() {
            return LeakCandidateFinder.percent(count, total);
        }

        /**
         * Sizes the unset slots at one pointer each, e.g. 190 instances with 8-byte pointers gives
         * 1520.
         */
        public int getSizeBytes(HeapSnapshot memPart) {
            return count * memPart.getPointerSize();
        }

        /**
         * Resolves the class reference stored for classId and rejects a null result with
         * IllegalStateException.
         */
        public @NotNull ClassRef getObjectClass(HeapSnapshot memPart) {
            final ClassRef classRef = memPart.getClassInfo(classId).getClassRef().resolve();
            if (classRef == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return classRef;
        }
    }
}
