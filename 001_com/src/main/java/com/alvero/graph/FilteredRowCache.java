/*
 * Finds which frame rows are reachable from a root frame, with optional filtering, and caches the
 * answers. Class-name filter decisions from the session's options are cached per name, and the set
 * of frames whose method is flagged is built once, on first use. computeRowIndices runs
 * ReachabilityUtils over the session's reference table, passing that marker only while filtering
 * is on, and keeps separate result caches for the two modes. Most methods are synchronized on the
 * instance, so the lazy caches are filled under one lock.
 */
package com.alvero.graph;

import com.alvero.ui.ColumnModel;
import com.alvero.ui.ReachabilityUtils;
import com.alvero.ak.alloc.AllocationContext;
import com.alvero.core.snapshot.PooledBitMarker;
import app.hash.IntMap;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilteredRowCache {
    @NotNull
    private final SnapshotData session;
    @NotNull
    private final ColumnModel classFilter;
    /**
     * Marks the frames whose method is flagged. It stays null until getMarkedFrames builds it or
     * setMarkedFrames replaces it.
     */
    @Nullable
    private PooledBitMarker markedFrames;
    @NotNull
    private final IntMap<int[]> filteredCache;
    @NotNull
    private final IntMap<int[]> unfilteredCache;
    @NotNull
    private final ValueCache<String> stringCache;

    public FilteredRowCache(@NotNull final SnapshotData session) {
        this.filteredCache = new IntMap<int[]>();
        this.unfilteredCache = new IntMap<int[]>();
        this.stringCache = new ValueCache<String>();
        this.session = session;
        this.classFilter = session.getOptions();
    }

    /**
     * Walks from the last record index down to 1, so index 0 is never marked.
     */
    private void markFrames(@NotNull final PooledBitMarker bits) {
        final FrameTable frames = this.session.getReferenceTable();
        int i = frames.getRecordCount() - 1;
        while (i > 0) {
            final Method m = frames.findMethod(i);
            if (m != null && m.isFlagged()) {
                bits.mark(i);
            }
            --i;
        }
    }

    /**
     * The first call for a name asks the filter and stores the result; later calls for that name
     * reuse it without asking the filter.
     */
    public synchronized boolean isFiltered(@NotNull final String className) {
        final Boolean cachedValue = this.stringCache.get(className);
        if (cachedValue != null) {
            return (boolean)cachedValue;
        }
        final boolean result = this.classFilter.isFiltered(className);
        this.stringCache.put(className, result);
        return result;
    }

    @NotNull
    public synchronized PooledBitMarker getMarkedFrames() {
        if (this.markedFrames == null) {
            this.markedFrames = this.session.createMarker();
            this.markFrames(this.markedFrames);
        }
        final PooledBitMarker markedFrames = this.markedFrames;
        if (markedFrames == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return markedFrames;
    }

    public void setMarkedFrames(@NotNull final PooledBitMarker markedFrames) {
        this.markedFrames = markedFrames;
    }

    @NotNull
    public synchronized int[] getRowIndices(final int rootFrameId) {
        final int[] computeRowIndices = this.computeRowIndices(rootFrameId, (AllocationContext)null);
        if (computeRowIndices == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return computeRowIndices;
    }

    @NotNull
    public synchronized int[] computeRowIndices(final int rootFrameId, @Nullable final AllocationContext context) {
        // When the context applies to this root, the ids are computed unfiltered and not cached,
        // so each such call walks the references again.
        if (AllocationContext.appliesTo(context, rootFrameId)) {
            final int[] allRowIndices = ReachabilityUtils.findReachableIds(rootFrameId, this.session.getReferenceTable(), null);
            if (allRowIndices != null) {
                return allRowIndices;
            }
        }
        else {
            // results are cached separately for the filtered and the unfiltered mode
            final IntMap<int[]> cache = this.classFilter.filterEnabled ? this.filteredCache : this.unfilteredCache;
            int[] rowIndices;
            // The root is looked up in the cache of the mode active at call time. A miss computes
            // and stores the result, and nothing here removes it later.
            if ((rowIndices = cache.get(rootFrameId)) == null) {
                rowIndices = ReachabilityUtils.findReachableIds(rootFrameId, this.session.getReferenceTable(), this.classFilter.filterEnabled ? this.getMarkedFrames() : null);
                cache.put(rootFrameId, rowIndices);
            }
            final int[] result = rowIndices;
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    // ExclusiveWeight reads a node's visible children under this name.
    @NotNull
    public int[] getChildren(final int rootFrameId, @Nullable final AllocationContext context) {
        return this.computeRowIndices(rootFrameId, context);
    }

    /**
     * A HashMap-backed memo from a value to a boolean result; get gives null for a value that was
     * never put.
     */
    private static class ValueCache<T> {
        @NotNull
        private final HashMap<T, Boolean> values = new HashMap<T, Boolean>();

        void put(@NotNull final T value, final boolean result) {
            this.values.put(value, result);
        }

        @Nullable
        Boolean get(@NotNull final T value) {
            return this.values.get(value);
        }
    }
}
