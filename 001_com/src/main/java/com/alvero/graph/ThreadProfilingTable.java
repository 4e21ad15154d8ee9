/*
 * Stores thread profiling records in a ring buffer addressed by absolute record indexes inside the
 * [start, end) window held in the table's protobuf meta. The window must first be opened by
 * setMeta, since every store and read checks it. fillRecord stores through setRecordMarkingState,
 * which flags thread states before building; setRecord stores without flagging. toRecord takes an
 * absolute index and getRecord takes an offset from the start index. Both reach a slot by taking
 * the index modulo the capacity.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.ak.allocation.ObjectRingBuffer;
import com.alvero.counters.RecordList;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadProfilingTableProto;
import com.alvero.protocol.generated.ThreadStateProto;

import org.jetbrains.annotations.NotNull;

public final class ThreadProfilingTable extends IndexedTable implements RecordList {

    /**
     * Slot for absolute index i is i % capacity.
     */
    @NotNull
    private final ObjectRingBuffer <ThreadProfilingRecordProto> records;

    // thread states on frames found here get marked when a record is stored
    @NotNull
    private final FrameTable stateFilter;

    /**
     * Starts from the default meta, so capacity, start and end are all 0 until setMeta is called.
     */
    public ThreadProfilingTable(@NotNull FrameTable stateFilter) {
        super(ThreadProfilingTableProto.getDefaultInstance());
        records = ObjectRingBuffer.create();
        this.stateFilter = stateFilter;
    }

    /**
     * Copies the source table's buffer but uses the given state filter, not the source's.
     */
    public ThreadProfilingTable(@NotNull ThreadProfilingTable table, @NotNull FrameTable stateFilter) {
        super(table);
        records = table.records.copy();
        this.stateFilter = stateFilter;
    }

    @NotNull
    public ObjectRingBuffer <ThreadProfilingRecordProto> getRecords() {
        return records;
    }

    /**
     * Capacity is fixed once positive, start and end may only stay or grow, and the window may not
     * exceed the capacity. Example: old start 0, end 10, capacity 16. New start 4, end 20 is
     * accepted (width 16); new end 21 is rejected (width 17).
     */
    public void setMeta(@NotNull ThreadProfilingTableProto meta) {
        int capacity = getCapacity();
        int newCapacity = meta.getCapacity();
        // A capacity of 0 means no capacity has been set yet, so any new capacity is allowed.
        if (capacity > 0 && capacity != newCapacity) {
            throw new IllegalArgumentException("oldProto=" + this.meta + "; newProto=" + meta);
        }
        int takeFromIdx = meta.getStartIndex();
        int newEndIdx = meta.getEndIndex();
        // this.meta still holds the previous meta here, so these checks compare old against new.
        if (takeFromIdx < 0 || takeFromIdx < ((ThreadProfilingTableProto) this.meta).getStartIndex() || newEndIdx < 0 ||
            newEndIdx < ((ThreadProfilingTableProto) this.meta).getEndIndex() ||
            newEndIdx - takeFromIdx > newCapacity
        )
            throw new IllegalArgumentException("oldProto=" + this.meta + "; newProto=" + meta);

        super.setMeta(meta);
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
    void clearRecord(int idx) {
        // Single records cannot be cleared.
        throw new UnsupportedOperationException();
    }

    @NotNull
    public ThreadProfilingRecordProto toRecord(int i, @NotNull ThreadProfilingRecordProto.Builder b) {
        if (i < getStartIndex() || i >= getEndIndex())
            throw new IndexOutOfBoundsException("recordIndex=" + i + "; startIdx=" + getStartIndex() + "; endIdx=" + getEndIndex());

        return records.get(i % getCapacity());
    }

    public void setRecord(int i, @NotNull ThreadProfilingRecordProto.Builder b) {
        storeRecord(i, b);
    }

    /**
     * ORs the marked flag into each thread state whose frame has a method in stateFilter, leaving
     * the other bits and states unchanged. This changes the caller's builder before it is built.
     */
    public void setRecordMarkingState(int i, @NotNull ThreadProfilingRecordProto.Builder b) {
        for (ThreadStateProto.Builder stateBuilder : b.getThreadStateBuilderList()) {
            int frameIdx = stateBuilder.getFrame();
            if (!stateFilter.hasMethodAt(frameIdx))
                continue;

            stateBuilder.setState(stateBuilder.getState() | ThreadStateFlags.STATE_MARKED_BY_FILTER);
        }

        storeRecord(i, b);
    }

    private void storeRecord(int i, @NotNull ThreadProfilingRecordProto.Builder b) {
        // The window width never exceeds the capacity, so distinct indexes inside the window map
        // to distinct slots.
        if (i < getStartIndex() || i >= getEndIndex())
            throw new IndexOutOfBoundsException("recordIndex=" + i + "; startIdx=" + getStartIndex() + "; endIdx=" + getEndIndex());
        records.set(i % getCapacity(), b.build());
    }

    @Override
    public int getSize() {
        return getEndIndex() - getStartIndex();
    }

    @NotNull
    public ThreadProfilingRecordProto getRecord(int idx) {
        // idx counts from the start index; the ring buffer slot wraps around the capacity
        int capacity = getCapacity();
        // Checked before the modulo below, which needs a positive capacity.
        if (capacity <= 0)
            com.alvero.util2.Checks.fail();
        int sampleCount = getSampleCount();
        if (idx < 0 || idx >= sampleCount)
            throw new IndexOutOfBoundsException("idx=" + idx + "; sampleCount=" + sampleCount);

        // Example: start 10, capacity 8, idx 3 gives absolute index 13 and slot 5.
        return records.get((idx + getStartIndex()) % capacity);
    }

    @Override
    public long getStartTime(int listIdx) {
        // The start time is the record's absolute timestamp.
        return getRecord(listIdx).getAbsTs();
    }

    @Override
    public long getEndTime(int listIdx) {
        // The end time is the record's uptime timestamp, not a second absolute time.
        return getRecord(listIdx).getUptimeTs();
    }

    @Override
    @NotNull
    public IndexIterator indexIterator() {
        // Yields absolute indexes, the kind toRecord and fillRecord expect, not the offsets
        // getRecord takes.
        return new RangeIndexIterator(getStartIndex(), getEndIndex());
    }

    @Override
    public void fillRecord(int i, @NotNull GeneratedMessage.Builder b) {
        // Generic filling always takes the marking path.
        setRecordMarkingState(i, (ThreadProfilingRecordProto.Builder) b);
    }

    @Override
    @NotNull
    public Message toMessage(int i, @NotNull GeneratedMessage.Builder b) {
        return toRecord(i, (ThreadProfilingRecordProto.Builder) b);
    }

    @Override
    public void setMeta(@NotNull GeneratedMessage meta) {
        setMeta((ThreadProfilingTableProto) meta);
    }

    @Override
    @NotNull
    public Object getSample(int i) {
        return getRecord(i);
    }

    public int getSampleCount() { return getSize(); }

    // The uptime (end) timestamp of a record under the name the telemetry views use.
    public long getUptimeTimestamp(int listIdx) { return getEndTime(listIdx); }
}
