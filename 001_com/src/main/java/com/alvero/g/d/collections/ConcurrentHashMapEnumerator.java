/*
 * Enumerates the bucket heads of a concurrent hash map in one of two heap layouts. In the first, a
 * segments array holds segments that each own a bucket table. In the second, there is a single
 * table plus a nextTable. The constructor resolves the map's own fields. The helper node classes
 * are looked up by name on the first cursorOf call and cached in mutable fields, so one instance
 * keeps that state for every map of its class. Each cursor yields the first node of a non-empty
 * bucket; the entry chains behind those nodes are walked by the inherited entriesOf.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

/**
 * Enumerates a concurrent hash map, either split into segments or backed by a single table
 */
final class ConcurrentHashMapEnumerator extends ReferenceEntryProvider {

    /**
     * Each is negative when the map class lacks the field; a present segments field selects the
     * segmented layout in both initialize and cursorOf.
     */
    private final int segmentsIndex;
    private final int tableIndex;
    private final int nextTableIndex;

    /**
     * These defaults hold until initialize runs; a negative index left here makes the matching
     * cursor stop early or come back empty.
     */
    private int segmentTableIndex = -1;
    private int treeBinTypeId = 0;
    private int treeBinFirstIndex = -1;
    private int forwardingTypeId = 0;
    private int forwardingNextTableIndex = -1;
    private boolean initialized;

    /**
     * @param metadata {@link ClassMetadata} of {@link ConcurrentHashMap} type
     */
    ConcurrentHashMapEnumerator(@NotNull final ClassMetadata metadata) {
        segmentsIndex = metadata.fieldIndex("segments");
        tableIndex = metadata.fieldIndex("table");
        nextTableIndex = metadata.fieldIndex("nextTable");
    }

    /**
     * Returns true for the single-table layout as well, so cachesCount in the base class also
     * reports true for every map handled here.
     */
    @Override
    public boolean isSegmented()
    {
        return true;
    }

    /**
     * The lookups run at most once per instance, because the flag is set before they start, so a
     * class that is absent is not searched for again. Only the helpers of the layout in use are
     * resolved: the segment class when a segments field exists, otherwise the tree bin and
     * forwarding node classes.
     */
    private void initialize(@NotNull final Heap heap) {
        if (initialized) {
            return;
        }
        initialized = true;

        if (segmentsIndex >= 0) {
            final int segmentTypeId = heap.classIdByName("java.util.concurrent.ConcurrentHashMap$Segment");
            if (segmentTypeId > 0) {
                segmentTableIndex = heap.classById(segmentTypeId).fieldIndex("table");
            }
        } else {
            treeBinTypeId = heap.classIdByName("java.util.concurrent.ConcurrentHashMap$TreeBin");
            if (treeBinTypeId > 0) {
                treeBinFirstIndex = heap.classById(treeBinTypeId).fieldIndex("first");
            }
            forwardingTypeId = heap.classIdByName("java.util.concurrent.ConcurrentHashMap$ForwardingNode");
            if (forwardingTypeId > 0) {
                forwardingNextTableIndex = heap.classById(forwardingTypeId).fieldIndex("nextTable");
            }
        }
    }

    @Override
    public int count(@NotNull final Heap heap, final int reference) {
        // The single-table layout needs both the table and the nextTable field, or NONE is
        // returned without counting. Counting itself goes to the heap's shared counter, which is
        // given this provider.
        if (segmentsIndex < 0 && (tableIndex < 0 || nextTableIndex < 0))
            return NONE;
        return heap.collectionCounter().count(heap, this, reference);
    }

    @Override
    @NotNull public IntCursor cursorOf(@NotNull final Heap heap, final int map)
    {
        // An object carrying a local GC root flag is read as empty, and the check runs before
        // initialize, so such a map never triggers the class lookups.
        if (ObjectLayout.hasLocalFlag(heap, map))
            return EMPTY_CURSOR;

        initialize(heap);

        if (segmentsIndex < 0)
            return cursorOfNextTable(heap, map);

        // The segment class or its table field was not found, so no bucket can be reached.
        if (segmentTableIndex < 0)
            return EMPTY_CURSOR;

        final int segments = heap.readReference(map, 1 + segmentsIndex);
        if (segments == 0)
            return EMPTY_CURSOR;

        final int length = heap.arrayLength(segments, 0);
        if (length == 0)
            return EMPTY_CURSOR;

        //noinspection Convert2Diamond
        return new IntCursor() {
            int entry;
            // position starts at 0, so the first advanceBucket call finds nothing and advance
            // moves on to the last segment.
            int position = 0;
            int segmentIndex = length;
            int bucketArray;

            // Scans the current bucket array downward from position and leaves entry at the first
            // non-zero bucket; position keeps its place, so the next call resumes below that
            // bucket.
            boolean advanceBucket() {
                while (true) {
                    --position;
                    if (position < 0) {
                        break;
                    }
                    final int bucket = heap.readReference(bucketArray, 1 + position);
                    if (bucket == 0) {
                        continue;
                    }

                    entry = bucket;
                    return true;
                }
                return false;
            }

            @Override
            public boolean advance() {
                if (advanceBucket()) {
                    return true;
                }
                // Walks the segments from last to first and skips missing segments and segments
                // without a table; position is reset to the new table's length before scanning.
                // Example: with three segments where only segment 1 has buckets, the cursor yields
                // segment 1's buckets, then checks segment 0 and ends.
                do {
                    --segmentIndex;
                    if (segmentIndex < 0) {
                        return false;
                    }
                    final int segment = heap.readReference(segments, 1 + segmentIndex);
                    if (segment == 0)
                        continue;
                    final int table = heap.readReference(segment, 1 + segmentTableIndex);
                    if (table == 0)
                        continue;

                    bucketArray = table;
                    position = heap.arrayLength(table, 0);
                    if (advanceBucket()) {
                        return true;
                    }
                } while (true);
            }

            @Override
            public int index()
            {
                return entry;
            }
        };
    }

    @NotNull private IntCursor cursorOfNextTable(@NotNull final Heap heap, final int map)
    {
        // The forwarding node's nextTable index must also have been found; without it the cursor
        // is empty even when the table exists.
        if (ObjectLayout.hasLocalFlag(heap, map) || tableIndex < 0 || nextTableIndex < 0 || forwardingNextTableIndex < 0)
            return EMPTY_CURSOR;

        // The field is read at the map's own nextTableIndex; a non-zero result is preferred over
        // table.
        final int nextTable = heap.readReference(map, 1 + nextTableIndex);
        final int table = nextTable != 0 ? nextTable : heap.readReference(map, 1 + tableIndex);
        if (table == 0)
            return EMPTY_CURSOR;

        final int length = heap.arrayLength(table, 0);
        if (length == 0)
            return EMPTY_CURSOR;

        //noinspection Convert2Diamond
        return new IntCursor() {
            int entry;

            int position = length;

            @Override
            public boolean advance()
            {
                while (true) {
                    --position;
                    if (position < 0) {
                        return false;
                    }

                    final int bucket = heap.readReference(table, 1 + position);
                    if (bucket == 0) {
                        continue;
                    }

                    // A forwarding node ends the whole cursor, so buckets at lower positions are
                    // not reported.
                    final int bucketType = heap.classIdOf(bucket);
                    if (bucketType == forwardingTypeId)
                        return false;

                    // Any bucket that is not a TreeBin is taken as an ordinary chain head and
                    // returned unchanged.
                    if (bucketType != treeBinTypeId) {
                        entry = bucket;
                        return true;
                    }

                    // array's bucket is a TreeBin
                    if (treeBinFirstIndex < 0)
                        return false;
                    // For a TreeBin the cursor reports the bin's first node instead of the bin
                    // itself; a zero first node sends the loop on to the next bucket.
                    entry = heap.readReference(bucket, 1 + treeBinFirstIndex);
                    if (entry > 0) {
                        return true;
                    }
                }
            }

            @Override
            public int index()
            {
                return entry;
            }
        };
    }
}
