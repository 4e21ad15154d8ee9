/*
 * Finds the ThreadFrameTable row for a thread and frame pair. It keeps one frame-to-row IntIntMap
 * per thread id, in a list indexed by thread id. index fills these buckets from the values already
 * in the table, with thread taken from the low half and frame from the high half. lookup appends a
 * missing pair only when createRecord is set, using appendFrame, which writes marked rows.
 * findOrAdd always appends a missing pair, using appendNew, which writes unmarked rows. Both
 * record the new row in the bucket.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import app.hash.IntIntMap;

import java.util.ArrayList;
import java.util.Collections;

/**
 * frame index
 */
public final class FrameIndex {

    @NotNull
    private final ThreadFrameTable frameTable;
    @NotNull
    private final ThreadTable frameSource;
    /**
     * Slots stay null until a thread gets its first frame.
     */
    @NotNull
    private final ArrayList<IntIntMap> buckets = new ArrayList<>();


    public FrameIndex(@NotNull ThreadFrameTable frameTable, @NotNull ThreadTable frameSource) {
        this.frameTable = frameTable;
        this.frameSource = frameSource;
    }

    private void ensureSize(int size) {
        if (size > buckets.size()) {
            buckets.ensureCapacity(size);
            // Grows by padding with nulls rather than creating buckets, so any index below size is
            // valid but may hold null.
            buckets.addAll(Collections.nCopies(size - buckets.size(), null));
        }
    }

    void index() {
        // The list is sized only to frameSource.size(), so a stored thread id at or above that
        // count makes buckets.get throw.
        ensureSize(frameSource.size());
        frameTable.forEachValue((row, value) -> {
            value = ThreadFrameKeys.clearFlag(value);
            final int threadId = ThreadFrameKeys.unpackLow(value);
            IntIntMap bucket = buckets.get(threadId);
            if (bucket == null) {
                bucket = new IntIntMap(4);
                buckets.set(threadId, bucket);
            }
            // If two rows hold the same pair, the later row visited wins.
            bucket.put(ThreadFrameKeys.unpackHigh(value), row);
        });
    }

    public int lookup(int threadId, int frameId, boolean createRecord) {
        if (threadId >= buckets.size()) {
            // Without createRecord, an unknown thread returns -1 without growing the list.
            if (!createRecord)
                return -1;
            ensureSize(threadId + 1);
        }
        IntIntMap bucket = buckets.get(threadId);
        if (bucket != null) {
            final int row = bucket.get(frameId);
            // Row 0 counts as not found. appendNew never returns row 0.
            if (row != 0) {
                return row;
            }
        }
        if (!createRecord)
            return -1;

        if (bucket == null) {
            bucket = new IntIntMap(4);
            buckets.set(threadId, bucket);
        }
        final int row = frameTable.appendFrame(threadId, frameId);
        bucket.put(frameId, row);
        return row;
    }

    int findOrAdd(int threadId, int frameId) {
        ensureSize(threadId + 1);
        IntIntMap bucket = buckets.get(threadId);
        if (bucket != null) {
            final int row = bucket.get(frameId);
            if (row != 0) {
                return row;
            }
        }
        if (bucket == null) {
            bucket = new IntIntMap(4);
            buckets.set(threadId, bucket);
        }
        final int row = frameTable.appendNew(threadId, frameId);
        bucket.put(frameId, row);
        return row;
    }

    public int findChild(int threadId, int frameId, boolean createRecord) { return lookup(threadId, frameId, createRecord); }
}
