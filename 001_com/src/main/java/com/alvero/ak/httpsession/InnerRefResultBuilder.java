/*
 * Finds scope objects that reachable objects point to only through fields whose names start with
 * "this$", and reports them grouped by class with their retained size. The work runs in passes,
 * each reported as a progress sub-range. The first pass marks reachable, flag-free scope objects
 * as candidates. The second unmarks any candidate reached through another slot, and the third
 * groups the survivors by class id. The candidate mark set exists only for those three passes and
 * is closed by try-with-resources before one BackRefGroup per class is built.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntMapVisitor;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ObjectSetSizer;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.ak.httpsession.BaseInspection.ResultGroup;
import com.alvero.support.CollectionUtils;

import org.jetbrains.annotations.NotNull;

final class InnerRefResultBuilder implements ResultProvider {
    private final ResultGroup[] results;

    public InnerRefResultBuilder(HeapMarker heapMarker, @NotNull IconSet profile) {
        if (profile == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        HeapSnapshot memPart = heapMarker.getMemPart();
        // Portable Heap Dumps give no groups, which matches the inspection reporting
        // itself unavailable for them.
        if (memPart.getSnapshotInfo().isPhd()) {
            this.results = ResultGroup.EMPTY;
            return;
        }
        IntMap intMap = new IntMap<>();
        ProgressModel current = ProgressModel.getCurrent();
        // Each pushRange is paired with a popRange in a finally block, so the progress ranges stay
        // balanced even if a pass throws.
        try (HeapMarker newMarkSet = memPart.newMarkSet()) {
            HeapMarker reachableSet = memPart.getReachableSet();
            current.pushRange(0, 9);
            try {
                ProgressModel.ProgressCounter createCounter = current.createCounter(heapMarker);
                while (createCounter.next()) {
                    int current2 = createCounter.current();
                    // Only reachable scope objects whose flags are zero start out as candidates.
                    if (memPart.getFlags(current2, true) == 0 && reachableSet.contains(current2)) {
                        newMarkSet.mark(current2);
                    }
                }
            } finally {
                current.popRange();
            }
            current.pushRange(10, 79);
            try {
                // Every reachable object is scanned as a referrer, not just the scope, so a
                // candidate referenced from outside the scope can still be released.
                ProgressModel.ProgressCounter createCounter2 = current.createCounter(reachableSet);
                while (createCounter2.next()) {
                    int current3 = createCounter2.current();
                    ClassInfo classInfo = memPart.getClassInfoOf(current3);
                    int refCount = memPart.getRefCount(current3);
                    for (int i = 0; i < refCount; i++) {
                        int ref = memPart.getRef(current3, i);
                        // any reference other than through an inner class "this$" field releases the object
                        if ((ref != 0) && newMarkSet.contains(ref) && ((i < 1) || !classInfo.getFieldName(i - 1).startsWith("this$"))) {
                            newMarkSet.unmark(ref);
                        }
                    }
                }
            } finally {
                current.popRange();
            }
            current.pushRange(80, 85);
            try {
                BitMarkerIterator markedIterator = newMarkSet.markedIterator();
                while (markedIterator.next()) {
                    int current4 = markedIterator.current();
                    CollectionUtils.getOrCreateEntryAt(intMap, memPart.getClassId(current4)).add(current4);
                }
            } finally {
                current.popRange();
            }
        }
        current.pushRange(86, 99);
        try {
            // This runs after the mark set is closed. intMap holds one entry per class that kept
            // at least one candidate.
            this.results = new ResultGroup[intMap.size()];
            ObjectSetSizer objectSetSizer = memPart.getRetainer();
            intMap.forEach(new IntMapVisitor() {
                private int index;

                public boolean visit(int classId, IntBuffer allObjects) {
                    // Progress is reported before the increment, so with five groups it goes from
                    // 0/5 to 4/5.
                    current.setProgress(index, intMap.size());
                    int[] objects = allObjects.toIntArray();
                    InnerRefResultBuilder.this.results[index++] = new RetainedByInnerInspection.BackRefGroup(memPart.getClassInfo(classId).getClassRef().copy(),
                            objects, objectSetSizer.measureArray(objects), profile);
                    return true;
                }

                @Override
                public boolean execute(int i, Object o) {
                    return visit(i, (IntBuffer) o);
                }
            });
        } finally {
            current.popRange();
        }
    }

    @Override
    public ResultGroup[] getResults() {
        return results;
    }
}
