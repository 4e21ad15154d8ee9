/*
 * Keeps thread profiling records in a ring: absolute record index i lives in slot i modulo the
 * capacity. The metadata holds the capacity and a start and end index that bound the live window.
 * setProto guards the metadata, and the store methods check an absolute index against the window
 * before writing. buildProfilingRecord reads by absolute index, while getSample and the timestamp
 * accessors take offsets from the start index. fillRecord and setRecordMarked set FLAG_8M on
 * thread states whose frame the filter accepts; putRecord stores records unchanged.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadProfilingTableProto;
import com.alvero.protocol.generated.ThreadStateProto;
import com.alvero.ae.statistics.SparseArray;
import com.alvero.ae.counter.Axis;

/**
 * Table of thread profiling records, stored in a ring of fixed capacity.
 */
public final class ThreadProfilingTable extends MetaRecordList implements Axis {
    @NotNull
    private final SparseArray<ThreadProfilingRecordProto> records;

    /**
     * Frames whose thread states get the marked flag when a record is stored.
     */
    @NotNull
    private final FrameTable frameFilter;

    public ThreadProfilingTable(@NotNull FrameTable frameFilter) {
        super(ThreadProfilingTableProto.getDefaultInstance());
        records = SparseArray.create();
        this.frameFilter = frameFilter;
    }

    public ThreadProfilingTable(@NotNull ThreadProfilingTable src, @NotNull FrameTable frameFilter) {
        super(src);
        // Records come from src.records.copy() and metadata through the superclass copy
        // constructor, but the frame filter is the one passed in.
        records = src.records.copy();
        this.frameFilter = frameFilter;
    }

    @NotNull
    public SparseArray<ThreadProfilingRecordProto> getRecords() {
        return records;
    }

    public void setProto(@NotNull ThreadProfilingTableProto newProto) {
        int oldCapacity = getCapacity();
        int capacity = newProto.getCapacity();
        // Once the capacity is positive it is fixed, and a proto with another capacity is
        // rejected. A zero capacity, as on the default instance, can be replaced by any value.
        if (oldCapacity > 0 && oldCapacity != capacity) {
            throw new IllegalArgumentException("oldProto=" + meta + "; newProto=" + newProto);
        }
        // Start and end may stay or grow but never fall or go negative, and the window may not
        // exceed the capacity. Example: with capacity 4 and an old window of 2..5, 3..7 is
        // accepted. 1..5 is rejected for its lower start, and 3..8 is rejected because 5 records
        // exceed 4.
        if (newProto.getStartIndex() < 0
                || newProto.getStartIndex() < ((ThreadProfilingTableProto) meta).getStartIndex()
                || newProto.getEndIndex() < 0
                || newProto.getEndIndex() < ((ThreadProfilingTableProto) meta).getEndIndex()
                || newProto.getEndIndex() - newProto.getStartIndex() > capacity)
        {
            throw new IllegalArgumentException("oldProto=" + meta + "; newProto=" + newProto);
        }
        super.setMeta(newProto);
    }

    public int getCapacity() {
        return ((ThreadProfilingTableProto) meta).getCapacity();
    }

    public int getStartIndex() {
        return ((ThreadProfilingTableProto) meta).getStartIndex();
    }

    public int getEndIndex() {
        return ((ThreadProfilingTableProto) meta).getEndIndex();
    }

    @Override
    void clear() {
        records.clear();
    }

    @Override
    void clearAt(int diff) {
        // Clearing a single slot is not supported. clear empties every record but leaves the
        // metadata window as it is.
        throw new UnsupportedOperationException();
    }

    @NotNull
    public ThreadProfilingRecordProto buildProfilingRecord(int recordIndex, @NotNull ThreadProfilingRecordProto.Builder recordBuilder) {
        // The index is absolute and must lie from the start index inclusive to the end index
        // exclusive.
        if (recordIndex < getStartIndex() || recordIndex >= getEndIndex()) {
            throw new IndexOutOfBoundsException(
                    "recordIndex=" + recordIndex + "; startIdx=" + getStartIndex() + "; endIdx=" + getEndIndex());
        }
        // Example: with capacity 4, index 9 reads slot 1.
        return records.getOrThrow(recordIndex % getCapacity());
    }

    public void putRecord(int recordIndex, @NotNull ThreadProfilingRecordProto.Builder recordBuilder) {
        storeRecord(recordIndex, recordBuilder);
    }

    /**
     * Sets the marked flag on every thread state whose frame is accepted by the frame filter, then stores the record.
     */
    public void setRecordMarked(int recordIndex, @NotNull ThreadProfilingRecordProto.Builder recordBuilder) {
        for (ThreadStateProto.Builder tb : recordBuilder.getThreadStateBuilderList()) {
            int frame = tb.getFrame();
            // Only the states of accepted frames change, and the OR keeps their other bits.
            if (frameFilter.hasMethod(frame)) {
                tb.setState(tb.getState() | ThreadFlags.FLAG_8M);
            }
        }
        storeRecord(recordIndex, recordBuilder);
    }

    private void storeRecord(int recordIndex, @NotNull ThreadProfilingRecordProto.Builder recordBuilder) {
        // The range check runs before the modulo. With capacity 0 the window is empty, so the
        // division by zero is never reached.
        if (recordIndex < getStartIndex() || recordIndex >= getEndIndex()) {
            throw new IndexOutOfBoundsException(
                    "recordIndex=" + recordIndex + "; startIdx=" + getStartIndex() + "; endIdx=" + getEndIndex());
        }
        records.put(recordIndex % getCapacity(), recordBuilder.build());
    }

    @Override
    public int size() {
        return getEndIndex() - getStartIndex();
    }

    @NotNull
    public ThreadProfilingRecordProto getSample(int idx) {
        // The capacity must be positive because it is used as a divisor.
        int capacity = Preconditions2.requirePositive(getCapacity());
        int sampleCount = getSampleCount();
        if (idx < 0 || idx >= sampleCount) {
            throw new IndexOutOfBoundsException("idx=" + idx + "; sampleCount=" + sampleCount);
        }
        // idx is an offset from the start index. With start 6 and capacity 4, idx 0 reads record 6
        // in slot 2, and idx 3 reads record 9 in slot 1.
        return records.getOrThrow((getStartIndex() + idx) % capacity);
    }

    @Override
    public long getStartTime(int idx) {
        return getSample(idx).getAbsTs();
    }

    @Override
    public long getEndTime(int idx) {
        return getSample(idx).getUptimeTs();
    }

    @NotNull
    @Override
    public IntCursor intIterator() {
        // The cursor runs over absolute record indices from the start index, not offsets, so its
        // values suit buildProfilingRecord rather than getSample.
        return new CountingIntCursor(getStartIndex(), getEndIndex());
    }

    @Override
    public void fillRecord(int idx, @NotNull GeneratedMessage.Builder item) {
        // Records that arrive through this generic path are marked, unlike those stored through
        // putRecord.
        setRecordMarked(idx, (ThreadProfilingRecordProto.Builder) item);
    }

    @NotNull
    @Override
    public Message buildRecord(int idx, @NotNull GeneratedMessage.Builder item) {
        return buildProfilingRecord(idx, (ThreadProfilingRecordProto.Builder) item);
    }

    @Override
    public void setMeta(@NotNull GeneratedMessage meta) {
        // Metadata set through the generic path goes through the same checks as setProto.
        setProto((ThreadProfilingTableProto) meta);
    }

    @NotNull
    @Override
    public Object get(int idx) {
        return getSample(idx);
    }

    public int getSampleCount() { return size(); }

    // The uptime (end) and absolute (start) timestamps of a sample under the names the telemetry views use.
    public long getUptimeTimestamp(int idx) { return getEndTime(idx); }

    public long getUptimeTsAt(int idx) { return getEndTime(idx); }

    public long getAbsoluteTimestamp(int idx) { return getStartTime(idx); }

    public int getSize() { return size(); }

    public long getTime(int idx) { return getUptimeTsAt(idx); }

    public long toAbsoluteTime(int idx) { return getAbsoluteTimestamp(idx); }
}
