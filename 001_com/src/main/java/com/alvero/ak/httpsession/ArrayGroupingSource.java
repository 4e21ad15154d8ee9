/*
 * Groups non-class heap objects whose per-object getThreadStat value reaches minSize by their
 * class, and turns each class into a ReferencedObjectGroup for HighlyReferencedInspection. The
 * constructor does all the work in order: a getThreadStat call for id 1 inside the 0–70 progress
 * range, then a scan of the marker's objects inside 70–90 that fills a class-id to object-id map,
 * then one group per map entry. getResults hands back the array built here.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntObjectVisitor;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.support.CollectionUtils;

import org.jetbrains.annotations.NotNull;

final class ArrayGroupingSource implements ResultProvider {
    /**
     * One entry per distinct class with at least one qualifying object, in the map's iteration
     * order.
     */
    private final BaseInspection.ResultGroup[] groups;

    public ArrayGroupingSource(@NotNull HeapMarker m, final int minSize,
                               @NotNull final IconSet profile) {
        final HeapSnapshot heap = m.getMemPart();

        final IntMap<IntBuffer> elementsByClass = new IntMap<>();
        final ProgressModel pm = ProgressModel.getCurrent();

        pm.pushRange(0, 70);
        try {
            heap.getThreadStat(1);
        } finally {
            // popRange sits in finally so the progress ranges stay balanced even if the heap call
            // throws.
            pm.popRange();
        }

        pm.pushRange(70, 90);
        try {
            ProgressModel.ProgressCounter counter = pm.createCounter(m);
            while (counter.next()) {
                int id = counter.getCount();

                if (heap.isClass(id)) {
                    continue;
                }

                int size = heap.getThreadStat(id);

                // Objects below minSize are dropped; with minSize 100, two instances of one class
                // with values 150 and 300 both land in that class's buffer.
                if (size >= minSize) {
                    int classId = heap.getClassId(id);
                    IntBuffer objects = CollectionUtils.getOrCreateEntryAtDefault(elementsByClass, classId);
                    objects.add(id);
                }
            }
        } finally {
            pm.popRange();
        }

        // Sized to the number of classes so the visitor's running index fills each slot once.
        groups = new BaseInspection.ResultGroup[elementsByClass.size()];

        elementsByClass.forEachEntry(new IntObjectVisitor() {
            int index;

            @Override
            public boolean execute(int key, Object value) {
                return visit(key, (IntBuffer) value);
            }

            public boolean visit(int key, IntBuffer objects) {
                int[] values = objects.toArray();
                int maxSize = 0;
                for (int id : values) {
                    // The group's size is its largest member value, e.g. 300 for values 150 and
                    // 300.
                    maxSize = Math.max(maxSize, heap.getThreadStat(id));
                }
                ClassRef cl = heap.getClassInfo(key).getType().toClassRef();
                groups[index++] = new HighlyReferencedInspection.ReferencedObjectGroup(cl, values, maxSize, profile);
                return true;
            }
        });
    }

    @Override
    public BaseInspection.ResultGroup[] getResults() {
        return groups;
    }
}
