/*
 * Walks the objects of the given marker and looks at each one whose class has a known element
 * layout that is not an EntryAccess. For each such object it counts the elements, measures the
 * bytes its internal structure occupies apart from those elements, and keeps the ratio. Objects
 * are dropped when their class is in the sets collected for three named classes, when they hold no
 * elements, when their structure is smaller than the minimum, or when they cost less than 4 bytes
 * per element. Survivors are pooled per class name. Each pool becomes one CollectionResult, and
 * the shared measurements map is filled only with pooled entries.
 */
package com.alvero.ak.httpsession;

import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import app.hash.IntMap;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.NodeMarker;
import com.alvero.alloc.TypeNames;
import com.alvero.g.d.collections.ArrayCursor;
import com.alvero.g.d.collections.ArrayElements;
import com.alvero.g.d.collections.EntryAccess;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.g.d.collections.FlaggedEntryAccess;
import com.alvero.g.d.collections.SizeFieldAccess;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;
import com.alvero.util.BoundedTopList;
import com.alvero.util2.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

final class OverheadScanner implements ResultProvider {
    private final BaseInspection.ResultGroup[] results;

    /**
     * Holds only the pooled measurements, keyed by object id. It stays empty for portable heap
     * dumps.
     */
    final IntMap<Measurement> measurements;

    public OverheadScanner(@NotNull HeapMarker mem, int maxCountPerClass, int minCollectionSize, @NotNull IconSet profile) {
        measurements = new IntMap<>();

        HeapSnapshot mapping = mem.getMemPart();
        // The early return leaves results empty and measurements empty.
        if (mapping.getSnapshotInfo().isPortableHeapDump()) {
            this.results = BaseInspection.ResultGroup.EMPTY;
            return;
        }

        ProgressModel progressModel = ProgressModel.getInstance();

        Map<String, BoundedTopList<Measurement>> stats = new HashMap<>();

        // popRange in the finally block closes the progress range even if the walk throws.
        progressModel.pushRange(0, 99);
        // The three scratch markers are closed automatically. excluded holds the current
        // collection's element ids, and visited holds the objects walked for it; both are cleared
        // after each measured collection.
        try (HeapMarker excluded = mapping.newMarkSet(); HeapMarker visited = mapping.newMarkSet();
                HeapMarker skip = mapping.newMarkSet()) {

            // Objects whose class id falls in these collected sets are never measured.
            markNamedClass(mapping, skip, "java.security.Provider");
            markNamedClass(mapping, skip, "javax.swing.MultiUIDefaults");
            markNamedClass(mapping, skip, "java.io.ExpiringCache$1");

            ProgressModel.ProgressCounter indexCounter = progressModel.createCounter(mem);
            while (indexCounter.advance()) {
                int objectId = indexCounter.getCount();
                int classId = mapping.getClassId(objectId);
                if (skip.isMarked(classId)) {
                    continue;
                }

                ClassInfo classInfo = mapping.getClassInfo(classId);
                ArrayElements layout = classInfo.getLayout();
                if (layout != null && !(layout instanceof EntryAccess)) {
                    long itemCount;
                    if (layout instanceof FlaggedEntryAccess) {
                        itemCount = countArrayReferences(objectId, mapping, (FlaggedEntryAccess) layout, excluded);
                    } else {
                        itemCount = countReferences(objectId, mapping, layout, excluded);
                    }
                    // Collections with no elements are skipped here, which also avoids dividing by
                    // zero below.
                    if (itemCount <= 0) {
                        continue;
                    }

                    long collectionSize = retainedSize(objectId, layout, mapping, excluded, visited);
                    // Clearing must wait until retainedSize has read excluded; otherwise marks
                    // would leak into the next collection's walk.
                    visited.clear();
                    excluded.clear();

                    if (minCollectionSize > collectionSize) {
                        continue;
                    }

                    // collections spending less than 4 bytes per element are not reported
                    double bytesPerItem = (double) collectionSize / itemCount;
                    // For example, 2048 bytes over 100 elements gives 20.48, which is kept.
                    if (bytesPerItem < 4) {
                        continue;
                    }

                    String className = TypeNames.stripTypeArguments(classInfo.getClassName());
                    // Stripping type arguments puts differently parameterised uses of a class into
                    // one pool.
                    BoundedTopList<Measurement> instances = stats.computeIfAbsent(className,
                            (Function<String, BoundedTopList<Measurement>>) e -> new BoundedTopList<>(maxCountPerClass));
                    // The priority is ten times the ratio, truncated, so 20.48 becomes 204 and
                    // ratios closer than 0.1 byte can tie.
                    instances.offer(new Measurement(objectId, bytesPerItem, collectionSize),
                            (long) (bytesPerItem * 10.0));
                }
            }
        } finally {
            progressModel.popRange();
        }

        List<BaseInspection.ResultGroup> results = new ArrayList<>();
        stats.forEach((className, pool) -> {
            int[] objectIds = new int[pool.size()];
            int index = 0;
            // Filling the map here, before building the group, guarantees that CollectionResult
            // finds every id.
            for (Measurement measurement : pool) {
                objectIds[index++] = measurement.objectId;
                measurements.put(measurement.objectId, measurement);
            }
            results.add(new OverheadInspection.CollectionResult(ClassRef.of(ClassResolver.identity, className), objectIds,
                    measurements, profile));
        });

        this.results = BaseInspection.ResultGroup.toArray(results);
    }

    private static void markNamedClass(HeapSnapshot mapping, HeapMarker skip, String className) {
        // An id of 0 means the class is absent, so nothing is added to skip.
        int classId = mapping.findClassId(className);
        if (classId != 0) {
            try (HeapMarker retainedSet = NodeMarker.collectDominated(mapping, classId)) {
                skip.addAll(retainedSet);
            }
        }
    }

    private static long countReferences(int objectId, @NotNull HeapSnapshot mapping,
            @NotNull ArrayElements layout, @NotNull HeapMarker set) {
        // A size field gives the count without iterating, so no element is marked and retainedSize
        // uses the object size alone.
        if (layout instanceof SizeFieldAccess) {
            return layout.size(mapping, objectId);
        }
        long result = 0;
        ArrayCursor iter = layout.iterator(mapping, objectId);
        // Every slot counts, null ones included, but only non-null references are marked as
        // elements.
        while (iter.advance()) {
            result += 1;
            int ref = iter.element();
            if (ref != 0) {
                set.mark(ref);
            }
        }
        return result;
    }

    private static long countArrayReferences(int objectId, @NotNull HeapSnapshot mapping,
            @NotNull FlaggedEntryAccess layout, @NotNull HeapMarker set) {
        // When neither keys nor values are stored, the count comes from size and no element is
        // marked.
        if (layout.storesKeys(mapping, objectId) || layout.storesValues(mapping, objectId)) {
            long result = 0;
            EntryCursor iter = layout.entries(mapping, objectId);
            while (iter.advance()) {
                result += 1;
                int key = iter.getKey();
                if (key != 0) {
                    set.mark(key);
                }
                int value = iter.getValue();
                if (value != 0) {
                    set.mark(value);
                }
            }
            return result;
        } else {
            return layout.size(mapping, objectId);
        }
    }

    private static long retainedSize(int objectId, @NotNull ArrayElements layout, @NotNull HeapSnapshot mapping,
            @NotNull HeapMarker exclude, @NotNull HeapMarker visited) {
        if (layout instanceof SizeFieldAccess) {
            return mapping.getObjectSize(objectId);
        }

        if (layout instanceof FlaggedEntryAccess) {
            FlaggedEntryAccess arrayAccess = (FlaggedEntryAccess) layout;
            if (!arrayAccess.storesKeys(mapping, objectId) &&
                    !arrayAccess.storesValues(mapping, objectId)) {
                return mapping.getObjectSize(objectId);
            }
        }

        // walk the collection's internal objects, skipping the elements marked in exclude
        long result = 0;
        int i = 0;
        SparseIntArray array = new SparseIntArray(100);
        // The array is used as a stack of object ids, seeded with the collection itself.
        array.set(i++, objectId);
        while (i > 0) {
            int current = array.get(--i);
            // An object can be pushed twice before it is popped, so it is checked again here.
            if (visited.isMarked(current)) {
                continue;
            }

            visited.mark(current);
            result += mapping.getShallowSize(current);

            int refsCount = mapping.getRefCount(current);
            for (int k = 1; k < refsCount; k++) {
                int ref = mapping.getRef(current, k);
                // The walk follows a reference, starting at index 1, only if it is not yet walked,
                // is not one of the collection's elements, and has a dominator already walked.
                // This keeps the walk inside the structure hanging off the collection.
                if (ref != 0 &&
                        !visited.isMarked(ref) &&
                        !exclude.isMarked(ref) &&
                        visited.contains(mapping.getDominator(ref))) {
                    array.set(i++, ref);
                }
            }
        }
        return result;
    }

    @Override
    public BaseInspection.ResultGroup[] getResults() {
        return results;
    }

    /**
     * Records one collection's object id, its bytes per element and its total structure bytes.
     */
    static class Measurement {
        final int objectId;

        final double bytesPerElement;
        final long totalBytes;

        public Measurement(int objectId, double bytesPerElement, long totalBytes) {
            this.objectId = objectId;
            this.bytesPerElement = bytesPerElement;
            this.totalBytes = totalBytes;
        }
    }
}
