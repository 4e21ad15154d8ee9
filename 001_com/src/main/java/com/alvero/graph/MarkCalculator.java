/*
 * Works out which nodes of a snapshot's reference table are marked for a measure kind and an
 * optional allocation context, and returns an iterator over the resulting bit marker. calculate
 * simply delegates to the synchronized getMarkedSamples. A marker is cached per kind only when no
 * allocation context is given; with a context it is rebuilt on every call. The build makes two
 * descending passes over node indexes. The first marks nodes that fail the filter/context match
 * and collects the methods of matching nodes whose parent does not match. The second marks every
 * node whose method was collected.
 */
package com.alvero.graph;

import com.alvero.graph.query.QueryEngine;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.ui.ColumnModel;
import com.alvero.ui.MeasureKind;
import com.alvero.ak.alloc.AllocationContext;

import java.util.HashMap;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MarkCalculator {

    @NotNull
    private final SnapshotData snapshot;

    @NotNull
    private final FilteredRowCache rowCache;

    @NotNull
    private final QueryEngine queryCache;

    /**
     * One marker per kind, filled only by calls without an allocation context. Nothing in this
     * class removes entries, so a cached marker keeps the result of its first computation.
     */
    @NotNull
    private final HashMap <MeasureKind, PooledBitMarker> markedCache = new HashMap <>();

    public MarkCalculator(
        @NotNull SnapshotData snapshot,
        @NotNull QueryEngine queryCache,
        @NotNull FilteredRowCache rowCache
    ) {
        this.snapshot = snapshot;
        this.queryCache = queryCache;
        this.rowCache = rowCache;
    }


    // ProfilingContext asks under this name.
    @NotNull
    public BitMarkerIterator calculate(@NotNull MeasureKind kind, @Nullable AllocationContext allocationContext) {
        return getMarkedSamples(kind, allocationContext);
    }

    /**
     * Being synchronized guards markedCache. It also keeps other callers on this object from
     * reaching a marker that has been cached but not yet filled.
     */
    @NotNull
    public synchronized BitMarkerIterator getMarkedSamples(
        @NotNull MeasureKind kind,
        @Nullable AllocationContext allocationContext
    ) {
        PooledBitMarker markedSamples =
                allocationContext == null
                ? markedCache.get(kind)
                : null;
        if (markedSamples == null) {
            final SnapshotData s = snapshot;
            markedSamples = s.createMarker();
            // The marker is cached before it is filled; the synchronized method is what makes this
            // early put harmless.
            if (allocationContext == null)
                markedCache.put(kind, markedSamples);

            // With filtering disabled, filter is null and ColumnModel.matches receives null.
            PooledBitMarker filter = s.getOptions().filterEnabled
                                     ? rowCache.getMarkedFrames()
                                     : null;
            final
            HashSet <Method> markedMethods = new HashSet <>();

            FrameTable refTable = s.getReferenceTable();
            int objectCount = s.getObjectCount();
            // Index 0 is never visited, and a parent index of 0 is treated as having no parent.
            // With objectCount 5 the loop visits 4, 3, 2, 1.
            for (int i = objectCount - 1; i > 0; i--) // for each "node"
            {
                Method method = refTable.findMethod(i);
                // Constructors and own-pseudo methods are skipped here and never collected, so the
                // second pass cannot mark them either.
                if (method == null || method.constructor || method.ownPseudo)
                    continue;

                boolean isMarked;
                switch (kind) {
                    case CPU:
                        // CPU marks a node only when the query engine currently holds CPU samples.
                        isMarked = queryCache.cpuSamples != null && queryCache.cpuSamples.isMarkedSafe(i);
                        break;
                    case GARBAGE:
                        isMarked = s.getAllocStats().getGarbageSize(i) > 0L;
                        break;
                    case ALLOCATED_OBJECTS:
                        isMarked = s.getAllocStats().getAllocatedSize(i) > 0L;
                        break;
                    case OTHER:
                        isMarked = true;
                        break;
                    default:
                        // Any kind other than the four handled ones throws.
                        throw new com.alvero.util2.UnsupportedOsException(kind);
                }

                if (!isMarked)
                    continue;

                // A node that does not match is marked at once; a matching node is marked only
                // through its method in the second pass.
                if (ColumnModel.matches(filter, allocationContext, i)) {
                    int parentIdx = refTable.parentFrameOf(i);
                    // Example: node 7 matches and its parent 3 does not, so node 7's method is
                    // collected. Every node with that method is then marked, including matching
                    // nodes whose parents also match.
                    if (parentIdx == 0 || !ColumnModel.matches(filter, allocationContext, parentIdx)) {
                        // topmost frame of a filtered context: its method's frames get marked below
                        markedMethods.add(method);
                    }
                } else {
                    markedSamples.mark(i);
                }
            }

            // A separate pass is needed because markedMethods is complete only after the whole
            // first pass. HashSet.contains(null) is false, so nodes without a method stay
            // unmarked.
            for (int i = objectCount - 1; i > 0; i--) // for each "node"
            {
                Method method = refTable.findMethod(i);
                if (markedMethods.contains(method)) {
                    markedSamples.mark(i);
                }
            }
        }
        // A new iterator is returned on each call, including cache hits.
        return markedSamples.iterator();
    }
}
