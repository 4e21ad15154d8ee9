/*
 * Groups the non-class objects of a heap scope that hold at least one reference to themselves by
 * class, and turns each class into a SelfReferenceGroup that carries the total self-reference
 * count. The constructor does the whole scan through the current progress model, so getResults
 * only returns the finished array. countBackRefs is called twice per object: once to filter it and
 * once to add it to its class total.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntMapVisitor;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.ak.httpsession.BaseInspection.ResultGroup;
import com.alvero.support.CollectionUtils;

import org.jetbrains.annotations.NotNull;

final class BackRefCounter implements ResultProvider {
    private final ResultGroup[] results;

    public BackRefCounter(@NotNull HeapMarker scope, @NotNull IconSet profile) {
        if (scope == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (profile == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final HeapSnapshot mem = scope.getMemPart();
        IntMap counter = new IntMap<>(1000, 1.0f);
        ProgressModel.ProgressCounter progressCounter = ProgressModel.getCurrent().createCounter(scope);
        while (progressCounter.next()) {
            int obj = progressCounter.current();
            // Class objects are skipped. An object that refers to itself at slots 1 and 3 passes
            // the filter and is filed under its class id.
            if (!mem.isClass(obj) && countBackRefs(mem, obj) > 0) {
                CollectionUtils.getOrCreateEntryAt(counter, mem.getClassId(obj), 2).add(obj);
            }
        }
        // The array has one slot per distinct class id, and the visitor's index fills the slots in
        // the map's iteration order.
        this.results = new ResultGroup[counter.size()];
        counter.forEach(new IntMapVisitor() {
            int index;

            public boolean visit(int classId, IntBuffer allObjects) {
                int[] objects = allObjects.toIntArray();
                int num = 0;
                for (int countBackRefs : objects) {
                    num += BackRefCounter.countBackRefs(mem, countBackRefs);
                }
                BackRefCounter.this.results[index++] = new SelfReferenceInspection.SelfReferenceGroup(mem.getClassInfo(classId).getClassRef().copy(), objects, num, profile);
                return true;
            }

            @Override
            public boolean execute(int i, Object o) {
                return visit(i, (IntBuffer) o);
            }
        });
    }

    /**
     * Counts the references of the object that point back to the object itself.
     */
    public static int countBackRefs(HeapSnapshot mem, int obj) {
        // An object with a stack owner is scanned over its declared field slots only, 1 to
        // fieldCount. Any other object is scanned over every reference slot the snapshot reports.
        int end;
        if (mem.getStackOwner(obj) != null) {
            end = 1 + mem.getClassInfoOf(obj).getFieldCount();
        } else {
            end = mem.getRefCount(obj);
        }
        int num = 0;
        // Slot 0 is never checked. For refs [a, obj, b, obj], slots 1 to 3 are visited and the
        // method returns 2.
        for (int i = 1; i < end; i++) {
            if (mem.getRef(obj, i) == obj) {
                num++;
            }
        }
        return num;
    }

    @Override
    public ResultGroup[] getResults() {
        return this.results;
    }
}
