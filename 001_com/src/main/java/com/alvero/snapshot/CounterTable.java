/*
 * Holds one counter's samples in a ring buffer: absolute record indices map to slot recordIndex %
 * capacity, and the window bounds (start, end, capacity) live in the CounterTableProto meta.
 * setProto checks every new meta. Capacity is fixed once it is positive, start and end may only
 * move forward, and the window may not exceed the capacity. buildRecord writes samples by absolute
 * index. getSample reads them by position relative to start and backs get and the Axis time
 * methods.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.counter.Axis;
import com.alvero.ae.statistics.SparseArray;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CounterTableProto;

public final class CounterTable extends MetaRecordList implements Axis {

  /**
   * The keys are slot numbers, recordIndex % capacity, not absolute record indices.
   */
  @NotNull private final SparseArray<CounterRecordProto> records;

  public CounterTable() {
    super(CounterTableProto.getDefaultInstance());
    records = SparseArray.create();
  }

  public CounterTable(@NotNull CounterTable other) {
    super(other);
    records = other.records.copy();
  }

  public @NotNull SparseArray<CounterRecordProto> getRecords() {
    return records;
  }

  public void setProto(@NotNull CounterTableProto proto) {
    int oldCapacity = getCapacity();
    int newCapacity = proto.getCapacity();
    // Capacity can only be set once, starting from 0. Changing 0 to 5 is accepted, but changing 5
    // to 8 throws.
    if (oldCapacity > 0 && oldCapacity != newCapacity) {
      throw new IllegalArgumentException("oldProto=" + meta + "; newProto=" + proto);
    }
    int newStartIdx = proto.getStartIndex();
    int newEndIdx = proto.getEndIndex();
    // For example, with old start 2 and end 7 at capacity 5, new bounds 3 and 8 pass (width 5),
    // while 3 and 9 throw (width 6 > 5), and so does any start or end below its old value.
    if (newStartIdx < 0
        || newStartIdx < getStartIndex()
        || newEndIdx < 0
        || newEndIdx < getEndIndex()
        || newEndIdx - newStartIdx > newCapacity) {
      throw new IllegalArgumentException("oldProto=" + meta + "; newProto=" + proto);
    }
    super.setMeta(proto);
  }

  public int getCapacity() {
    return ((CounterTableProto) meta).getCapacity();
  }

  public int getStartIndex() {
    return ((CounterTableProto) meta).getStartIndex();
  }

  public int getEndIndex() {
    return ((CounterTableProto) meta).getEndIndex();
  }

  @Override
  void clear() {
    // Only the stored samples are dropped, and the start, end and capacity in the meta stay as
    // they were.
    records.clear();
  }

  @Override
  void clearAt(int index) {
    throw new UnsupportedOperationException();
  }

  public @NotNull CounterRecordProto fillRecord(int recordIndex, @NotNull CounterRecordProto.Builder builder) {
    // The index is absolute and must lie in the window. The method reads the sample from its slot
    // and leaves the builder untouched.
    if (recordIndex < getStartIndex() || recordIndex >= getEndIndex()) {
      throw new IndexOutOfBoundsException("recordIndex=" + recordIndex + "; startIdx=" + getStartIndex() + "; endIdx=" + getEndIndex());
    }
    return records.getOrThrow(recordIndex % getCapacity());
  }

  public void buildRecord(int recordIndex, @NotNull CounterRecordProto.Builder builder) {
    if (recordIndex < getStartIndex() || recordIndex >= getEndIndex()) {
      throw new IndexOutOfBoundsException("recordIndex=" + recordIndex + "; startIdx=" + getStartIndex() + "; endIdx=" + getEndIndex());
    }
    // A later index overwrites an earlier one in the same slot. With capacity 5, record 7 goes to
    // slot 2 and replaces record 2.
    records.put(recordIndex % getCapacity(), builder.build());
  }

  @Override
  public int size() {
    return getEndIndex() - getStartIndex();
  }

  public @NotNull CounterRecordProto getSample(int idx) {
    // requirePositive guards the modulo below against a zero capacity.
    int capacity = Preconditions2.requirePositive(getCapacity());
    int sampleCount = getSampleCount();
    if (idx < 0 || idx >= sampleCount) {
      throw new IndexOutOfBoundsException("idx=" + idx + "; sampleCount=" + sampleCount);
    }
    // records are stored in a ring buffer of the table's capacity
    int wrappedIdx = (getStartIndex() + idx) % capacity;
    return records.getOrThrow(wrappedIdx);
  }

  @Override
  public long getStartTime(int idx) {
    return getSample(idx).getAbsTs();
  }

  @Override
  public long getEndTime(int idx) {
    return getSample(idx).getUptimeTs();
  }

  @Override
  public @NotNull IntCursor intIterator() {
    // The cursor covers absolute record indices from start to end, while getSample expects
    // positions counted from 0.
    return new CountingIntCursor(getStartIndex(), getEndIndex());
  }

  @Override
  public void fillRecord(int recordIndex, @NotNull GeneratedMessage.Builder builder) {
    // The generic overrides swap their typed counterparts: generic fillRecord writes through
    // buildRecord, and generic buildRecord reads through fillRecord. A builder of any other type
    // fails the cast.
    buildRecord(recordIndex, (CounterRecordProto.Builder) builder);
  }

  @Override
  public @NotNull Message buildRecord(int recordIndex, @NotNull GeneratedMessage.Builder builder) {
    return fillRecord(recordIndex, (CounterRecordProto.Builder) builder);
  }

  @Override
  public void setMeta(@NotNull GeneratedMessage message) {
    setProto((CounterTableProto) message);
  }

  @Override
  public @NotNull Object get(int idx) {
    return getSample(idx);
  }

  public int getSampleCount() { return size(); }
}
