/*
 * Stores thread and frame pairs as packed longs, one per row. Records appended with appendFrame
 * carry the mark flag and are temporary: buildRecord returns null for them, and removeMarked
 * clears them. appendNew writes unmarked records in the normal row range starting at 1.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.protocol.generated.ThreadFrameRecordProto;
import com.alvero.protocol.generated.ThreadFrameTableProto;

public final class ThreadFrameTable extends LongValueTable<ThreadFrameTableProto, ThreadFrameRecordProto.Builder> {
    /**
     * -1 means no marked row has been handed out since construction or the last removeMarked.
     */
    private int nextIndex = -1;

    public ThreadFrameTable() {
        super(ThreadFrameTableProto.getDefaultInstance(), 1024 * 1024);
    }

    public ThreadFrameTable(@NotNull ThreadFrameTable other) {
        super(other);
        // The copy carries on the marked-row numbering instead of restarting it.
        nextIndex = other.nextIndex;
    }

    void fillRecord(int row, @NotNull ThreadFrameRecordProto.Builder builder) {
        setValue(row, ThreadFrameKeys.pack(builder.getThread(), builder.getFrame()));
    }

    @Nullable2
    public ThreadFrameRecordProto buildRecord(int row, @NotNull ThreadFrameRecordProto.Builder builder) {
        final long v = getValue(row);
        // Marked records produce no message, so callers must handle null.
        if (ThreadFrameKeys.hasFlag(v)) {
            return null;
        }
        return builder.setThread(ThreadFrameKeys.unpackLow(v)).setFrame(ThreadFrameKeys.unpackHigh(v)).build();
    }

    public void removeMarked() {
        forEachValue((row, v) -> {
            if (ThreadFrameKeys.hasFlag(v)) {
                clearAt(row);
            }
        });
        // Resetting makes the next appendFrame start again at meta.getCapacity().
        nextIndex = -1;
    }

    /**
     * adds a marked record
     * @return the index of the new record
     */
    public int appendFrame(int thread, int frame) {
        if (nextIndex == -1) {
            // Marked rows are placed from meta.getCapacity() upward. With a capacity of 100,
            // successive calls return rows 100, 101 and so on.
            nextIndex = meta.getCapacity();
        }
        int row = nextIndex++;
        setValue(row, ThreadFrameKeys.packMarked(thread, frame));
        return row;
    }

    /**
     * appends an unmarked record
     * @return the index of the new record
     */
    public int appendNew(int thread, int frame) {
        // Row 0 is never written here. With size 0 the record goes to row 1, which FrameIndex
        // relies on to treat 0 as not found.
        int row = Math.max(1, getSize());
        setValue(row, ThreadFrameKeys.pack(thread, frame));
        return row;
    }



}
