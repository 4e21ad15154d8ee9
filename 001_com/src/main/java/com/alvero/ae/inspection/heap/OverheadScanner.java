/*
 * Scans every object set in the given heap part and, for each collection, works out how many bytes
 * its own storage takes per element. countElementsOf or countTypedElementsOf counts the elements
 * and marks them in a shared marker. sumOverheadBytes then walks only the objects that belong to
 * the collection and stops at those marks, and both markers are cleared before the next object.
 * Collections that pass the size and per-element thresholds are grouped by erased class name into
 * ranked lists. The constructor then turns these lists into CollectionRow results and fills
 * statsByIndex with their stats.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.config.ObfuscationMapper;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.InstanceSelector;
import com.alvero.allocation.TypeNames;
import com.alvero.snapshot.allocation.collections.ArrayCollection;
import com.alvero.g.d.collections.CollectionAdapter;
import com.alvero.snapshot.allocation.collections.CompactCollection;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.g.d.collections.EntryProvider;
import com.alvero.g.d.collections.IntCursor;
import com.alvero.marker.MemPartMarker;
import com.alvero.util2.SparseIntArray;
import com.alvero.support.RankedList;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class OverheadScanner implements FindingsProvider {
    private final Inspection.InspectionResult[] rows;
    /**
     * Keyed by collection object index and filled only for collections that reach the final rows;
     * it stays empty for a Portable Heap Dump.
     */
    final IntObjectMap<ElementStats> statsByIndex;

    public OverheadScanner(@NotNull MemPartMarker marker, int maxCollectionCount, int minSize, @NotNull IconSet settings) {
        statsByIndex = new IntObjectMap<>();

        Heap heap = marker.getMemPart();
        if (heap.getDatabase().isPhd()) {
            rows = Inspection.InspectionResult.EMPTY;
            return;
        }

        AnalysisProgress progress = AnalysisProgress.start();
        // Each erased class name gets its own RankedList, created with maxCollectionCount as its
        // argument.
        Map<String,RankedList<ElementStats>> map = new HashMap<>();

        progress.setRange(0, 99);
        // The three markers are reused for every object and closed together with the try block;
        // progress.finish runs even if the scan throws.
        try (MemPartMarker elementMarker = heap.newMarker(); MemPartMarker subtree = heap.newMarker(); MemPartMarker narrow = heap.newMarker()) {
            // narrow collects these classes and their subclasses, and objects of those classes are
            // skipped.
            markNamedClass(heap, narrow, "java.security.Provider");
            markNamedClass(heap, narrow, "javax.swing.MultiUIDefaults");
            markNamedClass(heap, narrow, "java.io.ExpiringCache$1");

            AnalysisProgress.SetBitIterator iterator = progress.iterate(marker);
            while (iterator.advance()) {
                int index = iterator.current();

                int classIndex = heap.classIndexOf(index);
                if (narrow.get(classIndex)) {
                    continue;
                }

                ClassMetadata meta = heap.classAt(classIndex);
                CollectionAdapter adapter = meta.getLayout();
                // Objects with no collection layout and array-backed collections are skipped.
                if (adapter == null || adapter instanceof ArrayCollection) {
                    continue;
                }

                // Besides counting, this marks the element objects in elementMarker so the size
                // walk stops at them and counts only the collection's own storage.
                long elementCount = (adapter instanceof EntryProvider p)
                        ? countTypedElementsOf(index, heap, p, elementMarker)
                        : countElementsOf(index, heap, adapter, elementMarker);
                // No element was marked when the count is zero, so continuing here leaves
                // elementMarker empty for the next object.
                if (elementCount <= 0) {
                    continue;
                }

                // The clear calls must follow every size walk, or visited and element marks would
                // carry over into the next collection.
                long totalSize = sumOverheadBytes(index, adapter, heap, elementMarker, subtree);
                subtree.clear();
                elementMarker.clear();

                if (minSize > totalSize) {
                    continue;
                }

                // For example 4096 bytes over 100 elements gives 40.96 bytes per element; anything
                // under 4 bytes per element is dropped.
                double perElement = (double) totalSize / elementCount;
                if (perElement < 4) {
                    continue;
                }

                String className = TypeNames.eraseGenerics(meta.getDescriptor());
                RankedList<ElementStats> histogram = map.computeIfAbsent(className, k -> new RankedList<>(maxCollectionCount));
                // The rank keeps one decimal place as a whole number, so 40.96 ranks as 409.
                long rank = (long) (perElement * 10);
                histogram.add(new ElementStats(index, perElement, totalSize), rank);
            }
        } finally {
            progress.finish();
        }

        List<CollectionOverheadInspection.CollectionRow> results = new ArrayList<>();
        map.forEach((className, elements) -> {
            int[] items = new int[elements.size()];
            int k = 0;
            for (ElementStats elem : elements) {
                items[k++] = elem.elementIndex;
                // Stats are stored before the CollectionRow is built, because its constructor
                // looks up each index in this map.
                statsByIndex.put(elem.elementIndex, elem);
            }

            results.add(new CollectionOverheadInspection.CollectionRow(
                    ClassName.remap(ObfuscationMapper.IDENTITY, className), items, statsByIndex, settings));
        });

        rows = Inspection.InspectionResult.fromList(results);
    }

    /**
     * When the lookup returns 0, no class is marked; otherwise the class and all its subclasses
     * are added to marker, and the temporary selection is closed afterwards.
     */
    private static void markNamedClass(Heap heap, MemPartMarker marker, String fqn) {
        int index = heap.lookupClassId(fqn);
        if (index != 0) {
            try (MemPartMarker metadata = InstanceSelector.collectSubclasses(heap, index)) {
                marker.union(metadata);
            }
        }
    }

    /**
     * Compact collections are counted without a walk and mark nothing, which matches
     * sumOverheadBytes using only their shallow size.
     */
    private static long countElementsOf(
            int index, @NotNull Heap heap, @NotNull CollectionAdapter adapter, @NotNull MemPartMarker elementMarker) {
        if (adapter instanceof CompactCollection) {
            return adapter.elementCount(heap, index);
        }

        long elementCount = 0;
        IntCursor cursor = adapter.indices(heap, index);
        while (cursor.advance()) {
            elementCount += 1;

            int elem = cursor.index();
            // Null slots add to the count but are not marked, so empty slots still lower the
            // per-element figure.
            if (elem != 0) {
                elementMarker.mark(elem);
            }
        }
        return elementCount;
    }

    /**
     * For entry providers that are neither maps nor sets, only the count is returned; otherwise
     * every entry counts once and its non-null key and value are both marked.
     */
    private static long countTypedElementsOf(
            int index, @NotNull Heap h, @NotNull EntryProvider ep, @NotNull MemPartMarker elementMarker) {
        if (!ep.isMapImpl(h, index) && !ep.isSetImpl(h, index)) {
            return ep.elementCount(h, index);
        }

        long elementCount = 0;
        EntryCursor cursor = ep.entries(h, index);
        while (cursor.advance()) {
            elementCount += 1;

            int key = cursor.key();
            if (key != 0) {
                elementMarker.mark(key);
            }

            int value = cursor.value();
            if (value != 0) {
                elementMarker.mark(value);
            }
        }
        return elementCount;
    }

    /**
     * Returns the shallow size alone for the same cases in which counting marks no elements;
     * otherwise it adds up the shallow sizes of the collection's internal objects.
     */
    private static long sumOverheadBytes(
            int container,
            @NotNull CollectionAdapter adapter,
            @NotNull Heap h,
            @NotNull MemPartMarker elementMarker,
            @NotNull MemPartMarker subtree) {
        if (adapter instanceof CompactCollection) {
            return h.shallowSize(container);
        }
        if (adapter instanceof EntryProvider ep) {
            if (!ep.isMapImpl(h, container) && !ep.isSetImpl(h, container)) {
                return h.shallowSize(container);
            }
        }
        // The walk is depth-first: queue is used as a stack indexed by tail, and subtree records
        // each object already counted so that it is counted only once.
        long totalSize = 0;
        int tail = 0;
        SparseIntArray queue = new SparseIntArray(100);
        queue.set(tail++, container);

        // walk the objects reachable from the container, skipping its elements
        while (tail > 0) {
            int index = queue.get(--tail);
            if (subtree.get(index)) {
                continue;
            }

            subtree.mark(index);
            totalSize += h.getShallowSize(index);

            int chunkCount = h.referenceCount(index);
            // References are read from position 1 upward; position 0 is never followed.
            for (int ix = 1; ix < chunkCount; ix += 1) {
                int ref = h.referenceAt(index, ix);
                if (ref == 0 || subtree.get(ref) || elementMarker.get(ref)) {
                    continue;
                }

                int cls = h.getDominator(ref);
                // A reference is followed only when its dominator is set in subtree: the walk
                // keeps to what the container holds alone.
                if (subtree.isSet(cls)) {
                    queue.set(tail++, ref);
                }
            }
        }
        return totalSize;
    }

    @Override
    public Inspection.InspectionResult[] getRows() {
        return rows;
    }

    /**
     * Holds the result for one collection: its object index, its overhead per element and its
     * total storage bytes.
     */
    static class ElementStats {
        final int elementIndex;
        final double overheadPerElement;
        final long totalBytes;

        public ElementStats(int elementIndex, double overheadPerElement, long totalBytes) {
            this.elementIndex = elementIndex;
            this.overheadPerElement = overheadPerElement;
            this.totalBytes = totalBytes;
        }
    }

}
