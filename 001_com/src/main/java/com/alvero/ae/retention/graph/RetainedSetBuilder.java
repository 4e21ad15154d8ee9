/*
 * Holds a heap and a marker and computes the marker's total size once at construction. On first
 * request it builds a ReferrersIndex over the largest objects in the marker, ranked by getSize.
 * That index is then cached in a field, so later calls return the same one.
 */
package com.alvero.ae.retention.graph;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.roots.view.OutgoingRefsExplorer;
import com.alvero.support.IntTopValues;

public final class RetainedSetBuilder {
    @NotNull
    private final Heap graphState;
    @NotNull
    private final MemPartMarker graph;
    private final long totalSize;
    // Built lazily on first request.
    private ReferrersIndex reachableSet;

    public RetainedSetBuilder(@NotNull Heap graphState, @NotNull MemPartMarker graph) {
        this.graphState = graphState;
        this.graph = graph;
        this.totalSize = graphState.getSizeCalculator().computeSize(graph);
    }

    @NotNull
    public MemPartMarker getGraph() {
        MemPartMarker g = graph;
        if (g == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return g;
    }

    /*
     * Ranks the objects of the graph by their size.
     */
    private IntTopValues buildObjectSizes() {
        // Keeps up to MAX_OBJECTS_TO_SHOW + 1 entries; for example, a limit of 50 keeps 51.
        IntTopValues objectSizesTop = new IntTopValues(OutgoingRefsExplorer.MAX_OBJECTS_TO_SHOW + 1);
        BitIterator iter = graph.iterator();
        while (iter.advance()) {
            int object = iter.current();
            objectSizesTop.add(object, graphState.getSize(object));
        }
        return objectSizesTop;
    }

    public ReferrersIndex getReachableSet() {
        // Only the top-ranked objects are marked in the new marker. The index therefore covers at
        // most MAX_OBJECTS_TO_SHOW + 1 objects and the referrer pairs among them.
        if (reachableSet == null) {
            MemPartMarker result = graphState.newMarker();
            for (IntTopValues.IntEntry entry : buildObjectSizes()) {
                result.mark(entry.value);
            }
            reachableSet = new ReferrersIndex(result, graphState);
        }
        return reachableSet;
    }

    /**
     * This is the size of the whole marker computed at construction, not of the ranked subset used
     * by getReachableSet.
     */
    public long getTotalSize() {
        return totalSize;
    }
}
