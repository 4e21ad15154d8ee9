/*
 * Lists the entries of a concurrent hash map in either of two heap layouts. In the segmented
 * layout, a segments array holds segment objects that each own a table. In the flat layout, a
 * single table may contain tree bins and forwarding nodes. Class ids and field offsets of these
 * helper classes are looked up on the first cursor request and cached on the reader, so one
 * instance serves every map of its class. Sizes come from the heap's size calculator, which
 * receives this reader.
 */
package com.alvero.collections.reader;

import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.annotations.NotNull;

final class ConcurrentHashMapReader extends AbstractCursorReader {
    private final int segmentsOffset;
    /**
     * Set by init; stays -1 when the map has no segments field or the segment class isn't found.
     */
    private int segmentTableOffset = -1;
    private final int tableFieldOffset;
    private final int nextTableFieldOffset;
    /**
     * Class id compared with each slot's class in the flat-table cursor; it stays 0 until init
     * looks it up, and forwardingType works the same way.
     */
    private int treeBinType = 0;
    private int treeFirstOffset = -1;
    private int forwardingType = 0;
    private int forwardingNextOffset = -1;
    /**
     * Makes init run its lookups only once; later calls return at once.
     */
    private boolean initialized;

    ConcurrentHashMapReader(@NotNull ClassModel model) {
        segmentsOffset = model.indexOfInstanceField("segments");
        tableFieldOffset = model.indexOfInstanceField("table");
        nextTableFieldOffset = model.indexOfInstanceField("nextTable");
    }

    @Override
    public boolean isConcurrent() {
        return true;
    }

    private void init(@NotNull HeapMemory heap) {
        if (initialized)
            return;
        initialized = true;
        // A segments field selects the segmented layout, which needs only the segment table
        // offset, so the flat-table lookups below are skipped.
        if (segmentsOffset >= 0) {
            int segmentType = heap.findClass("java.util.concurrent.ConcurrentHashMap$Segment");
            if (segmentType > 0) {
                ClassModel segmentModel = heap.getClassModel(segmentType);
                segmentTableOffset = segmentModel.indexOfInstanceField("table");
            }
            return;
        }

        treeBinType = heap.findClass("java.util.concurrent.ConcurrentHashMap$TreeBin");
        if (treeBinType > 0) {
            ClassModel treeBinModel = heap.getClassModel(treeBinType);
            treeFirstOffset = treeBinModel.indexOfInstanceField("first");
        }
        forwardingType = heap.findClass("java.util.concurrent.ConcurrentHashMap$ForwardingNode");
        if (forwardingType > 0) {
            ClassModel forwardingModel = heap.getClassModel(forwardingType);
            forwardingNextOffset = forwardingModel.indexOfInstanceField("nextTable");
        }
    }

    @Override
    public int scan(@NotNull HeapMemory heap, int address) {
        // noIndex when neither layout is usable: there is no segments field, and the flat fields
        // table and nextTable aren't both present.
        if (segmentsOffset < 0 && (tableFieldOffset < 0 || nextTableFieldOffset < 0))
            return noIndex;
        return heap.getSizeCalculator().calculateSize(heap, this, address);
    }

    @Override
    @NotNull
    public ElementCursor createCursor(@NotNull HeapMemory heap, int address) {
        if (ClassNames.isExcluded(heap, address))
            return emptyCursor;

        // Must run before either cursor reads the cached offsets and class ids.
        init(heap);

        // Without a segments field the flat-table walk in segmentCursor applies.
        if (segmentsOffset < 0)
            return segmentCursor(heap, address);

        if (segmentTableOffset < 0)
            return emptyCursor;

        final int segments = heap.readReference(address, 1 + segmentsOffset);
        if (segments == 0)
            return emptyCursor;

        final int length = heap.readInt(segments, 0);
        if (length == 0)
            return emptyCursor;

        return new ElementCursor() {
            // Segments are visited from last to first. remaining starts at 0, so the first advance
            // fails inside advanceSegment and loads the last segment's table.
            int bucket = length;
            int remaining = 0;
            int segment;
            int currentValue;

            // Steps back through the current segment table to the next non-null slot, returning
            // false once slot 1 has been passed.
            boolean advanceSegment() {
                for(;;) {
                    remaining--;
                    if (remaining < 0)
                        return false;
                    int entry = heap.readReference(segment, 1 + remaining);
                    if (entry != 0) {
                        currentValue = entry;
                        return true;
                    }
                }
            }

            @Override public boolean advance() {
                if (advanceSegment())
                    return true;

                do {
                    bucket--;
                    if (bucket < 0)
                        return false;
                    int entry = heap.readReference(segments, 1 + bucket);
                    if (entry == 0)
                        continue;
                    // Segments without a table are skipped; otherwise remaining restarts at that
                    // table's length.
                    int entryTable = heap.readReference(entry, 1 + segmentTableOffset);
                    if (entryTable != 0) {
                        segment = entryTable;
                        remaining = heap.readInt(segment, 0);
                        if (advanceSegment())
                            return true;
                    }
                } while (true);

            }

            @Override
            public int current() {
                return currentValue;
            }
        };
    }

    @NotNull
    private ElementCursor segmentCursor(@NotNull HeapMemory heap, int address) {
        if (ClassNames.isExcluded(heap, address))
            return emptyCursor;
        // All three offsets are required, and the forwarding offset is set only when init found
        // the forwarding node class.
        if (tableFieldOffset < 0 || nextTableFieldOffset < 0 || forwardingNextOffset < 0)
            return emptyCursor;

        final int nextTable = heap.readReference(address, 1 + nextTableFieldOffset);
        // A non-null nextTable is read in preference to table, so a map in the middle of a resize
        // is read from its new table.
        final int table = nextTable != 0 ? nextTable : heap.readReference(address, 1 + tableFieldOffset);
        if (table == 0)
            return emptyCursor;

        final int length = heap.readInt(table, 0);
        if (length == 0)
            return emptyCursor;

        return new ElementCursor() {
            int remaining = length;
            int currentValue;

            @Override
            public boolean advance() {
                for(;;) {
                    remaining--;
                    if (remaining < 0)
                        return false;
                    int entry = heap.readReference(table, 1 + remaining);
                    if (entry == 0)
                        continue;
                    int entryType = heap.getClassId(entry);
                    // Meeting a forwarding node ends the whole walk, not just that slot.
                    if (entryType == forwardingType)
                        return false;
                    if (entryType != treeBinType) {
                        currentValue = entry;
                        return true;
                    }
                    // A tree bin yields the bin's first node. If that offset is unknown the walk
                    // ends, and a bin with no first node is skipped.
                    if (treeFirstOffset < 0)
                        return false;
                    currentValue = heap.readReference(entry, 1 + treeFirstOffset);
                    if (currentValue > 0)
                        return true;
                }
            }

            @Override
            public int current() {
                return currentValue;
            }
        };
    }
}
