/*
 * Keeps a counter table's window (start index, end index and capacity, held in the proto meta) and
 * its built records in a ring buffer. Record indices are absolute: index r lives in slot r %
 * capacity, and only indices in [start, end) can be read or written. applyProto moves the window,
 * putRecord and getRecord address records by absolute index, and getRecordAt and getSample address
 * them relative to start.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.ak.allocation.ObjectRingBuffer;
import com.alvero.counters.RecordList;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CounterTableProto;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public final class CounterTable extends IndexedTable implements RecordList {
    @NotNull
    private final ObjectRingBuffer<CounterRecordProto> records;

    public CounterTable() {
        // The default proto has capacity 0, which lets the first applyProto choose any capacity.
        super(CounterTableProto.getDefaultInstance());
        this.records = ObjectRingBuffer.create();
    }

    public CounterTable(@NotNull CounterTable other) {
        if (other == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        super(other);
        // The ring buffer is copied through ObjectRingBuffer.copy, apart from the meta handed to
        // the superclass.
        this.records = other.records.copy();
    }

    @NotNull
    public ObjectRingBuffer<CounterRecordProto> getRecords() {
        ObjectRingBuffer result = this.records;
        if (result == null)
            throw new IllegalStateException("Method must not return null");
        return result;
    }

    public void applyProto(@NotNull CounterTableProto newProto) {
        if (newProto == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        int oldCapacity = getCapacity();
        int newCapacity = newProto.getCapacity();
        // Capacity is fixed once positive: only a table with no capacity may set it, and later
        // updates must repeat it.
        if (oldCapacity <= 0 || oldCapacity == newCapacity) {
            int startIndex = newProto.getStartIndex();
            int endIndex = newProto.getEndIndex();
            // The window may only move forward and may span at most capacity records; with start
            // 0, end 3 and capacity 4, a new proto with start 1, end 5 is accepted, while end 2,
            // or start 1 with end 6, is rejected.
            if (startIndex < 0 || startIndex < getStartIndex() || endIndex < 0 ||
                    endIndex < getEndIndex() || endIndex - startIndex > newCapacity)
                throw new IllegalArgumentException("oldProto=" + this.meta + "; newProto=" + newProto);
            super.applyMessage(newProto);
        } else {
            throw new IllegalArgumentException("oldProto=" + this.meta + "; newProto=" + newProto);
        }
    }

    public int getCapacity() {
        return ((CounterTableProto)this.meta).getCapacity();
    }

    public int getStartIndex() {
        return ((CounterTableProto)this.meta).getStartIndex();
    }

    public int getEndIndex() {
        return ((CounterTableProto)this.meta).getEndIndex();
    }

    @Override
    void clear() {
        // Only the records are dropped; the meta and its indices stay as they were.
        this.records.clear();
    }

    @Override
    void clearRecord(int index) {
        // Single records cannot be cleared; only clear empties the table.
        throw new UnsupportedOperationException();
    }

    @NotNull
    public CounterRecordProto getRecord(int recordIndex, @NotNull CounterRecordProto.Builder builder) {
        if (builder == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // With capacity 4 and window [4, 8), index 6 reads slot 2, while index 3 throws because it
        // has left the window.
        if (recordIndex >= getStartIndex() && recordIndex < getEndIndex()) {
            CounterRecordProto record = this.records.get(recordIndex % getCapacity());
            if (record == null)
                throw new IllegalStateException("Method must not return null");
            return record;
        }
        throw new IndexOutOfBoundsException("recordIndex=" + recordIndex + "; startIdx=" +
                getStartIndex() + "; endIdx=" + getEndIndex());
    }

    public void putRecord(int recordIndex, @NotNull CounterRecordProto.Builder builder) {
        if (builder == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if (recordIndex >= getStartIndex() && recordIndex < getEndIndex()) {
            // The builder is built now, so later changes to it do not alter the stored record.
            this.records.set(recordIndex % getCapacity(), builder.build());
            return;
        }
        throw new IndexOutOfBoundsException("recordIndex=" + recordIndex + "; startIdx=" +
                getStartIndex() + "; endIdx=" + getEndIndex());
    }

    @Override
    public int getSize() {
        return getEndIndex() - getStartIndex();
    }

    @NotNull
    public CounterRecordProto getRecordAt(int idx) {
        int capacity = getCapacity();
        // A capacity of zero would break the modulo below, so it goes to Checks.fail first.
        if (capacity <= 0)
            Checks.fail();
        int sampleCount = getSampleCount();
        if (idx < 0 || idx >= sampleCount)
            throw new IndexOutOfBoundsException("idx=" + idx + "; sampleCount=" + sampleCount);
        // idx counts from start: with start 5 and capacity 4, idx 1 is absolute index 6 and so
        // slot 2.
        CounterRecordProto record = this.records
                .get((getStartIndex() + idx) % capacity);
        if (record == null)
            throw new IllegalStateException("Method must not return null");
        return record;
    }

    @Override
    public long getStartTime(int idx) {
        return getRecordAt(idx).getAbsTs();
    }

    @Override
    public long getEndTime(int idx) {
        return getRecordAt(idx).getUptimeTs();
    }

    @Override
    @NotNull
    public IndexedTable.IndexIterator indexIterator() {
        // Yields absolute indices, the same ones getRecord and toMessage accept.
        return new IndexedTable.RangeIndexIterator(getStartIndex(), getEndIndex());
    }

    @Override
    public void fillRecord(int recordIndex, @NotNull GeneratedMessage.Builder builder) {
        if (builder == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // The builder must be a CounterRecordProto.Builder, otherwise the cast throws
        // ClassCastException.
        putRecord(recordIndex, (CounterRecordProto.Builder) builder);
    }

    @Override
    @NotNull
    public Message toMessage(int recordIndex, @NotNull  GeneratedMessage.Builder builder) {
        if (builder == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // recordIndex is absolute here, unlike the idx taken by getSample.
        CounterRecordProto record = getRecord(recordIndex, (CounterRecordProto.Builder) builder);
        if (record == null)
            throw new IllegalStateException("Method must not return null");
        return record;
    }

    @Override
    public void applyMessage(@NotNull GeneratedMessage message) {
        if (message == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // Incoming metadata goes through the same window checks as applyProto.
        applyProto((CounterTableProto)message);
    }

    @Override
    @NotNull
    public Object getSample(int idx) {
        // idx is relative to start, as in getRecordAt.
        CounterRecordProto record = getRecordAt(idx);
        if (record == null)
            throw new IllegalStateException("Method must not return null");
        return record;
    }

    public int getSampleCount() { return getSize(); }
}
