/*
 * Stores a table's records in a ring buffer addressed by record index, on top of the meta and
 * clear count kept by the base table. Records are written with setRecord or its aliases. They are
 * read with findRecord, which is nullable, or getRecord, which needs a record at that index.
 * Iteration, index iteration and the visitor methods all walk the buffer's entries.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.alvero.ak.allocation.ObjectRingBuffer;
import com.alvero.util2.IndexedEntry;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RecordTable<RecordType, MetaType extends GeneratedMessage, RecordBuilderType extends GeneratedMessage.Builder<RecordBuilderType>>
    extends IndexedTable<MetaType, RecordBuilderType> implements Iterable<IndexedEntry<RecordType>> {

  @NotNull
  private final ObjectRingBuffer<RecordType> records;

  public RecordTable(@NotNull MetaType meta) {
    super(meta);
    this.records = ObjectRingBuffer.create();
  }

  public RecordTable(@NotNull RecordTable<RecordType, MetaType, RecordBuilderType> other) {
    super(other);
    // The copy gets its own buffer, so setting records in one table leaves the other unchanged;
    // meta and clear count come from the superclass copy.
    this.records = other.records.copy();
  }

  @Nullable
  public RecordType findRecord(int index) {
    // Marked nullable, so callers must check the result; use this where a slot may be empty.
    return records.get(index);
  }

  @NotNull
  public final RecordType getRecord(int index) {
    // The assert re-checks the buffer's result only when assertions are enabled.
    RecordType record = records.getNotNull(index);
    assert record != null;
    return record;
  }

  public final void setRecord(int index, @Nullable RecordType record) {
    records.set(index, record);
  }

  // The readers and writers reach a record under these names.
  public final RecordType recordAt(int index) { return getRecord(index); }

  public final RecordType getAt(int index) { return getRecord(index); }

  public final RecordType requireRecord(int index) { return getRecord(index); }

  public final void putRecord(int index, @Nullable RecordType record) { setRecord(index, record); }

  public final void addRecord(int index, @Nullable RecordType record) { setRecord(index, record); }

  public final int size() { return getRecordCount(); }

  /**
   * This is the buffer's getSize, which the size alias also returns.
   */
  public final int getRecordCount() {
    return records.getSize();
  }

  @Override
  void clearRecord(int index) {
    // The slot is set to null rather than removed, and the other slots keep their indices; clear
    // below empties the whole buffer.
    records.set(index, null);
  }

  @Override
  void clear() {
    records.clear();
  }

  public final boolean hasRecords() {
    // Only asks the iterator for a first entry, without counting the records.
    return iterator().hasNext();
  }

  public final void addListener(@NotNull ObjectRingBuffer.IndexVisitor<RecordType> listener) {
    // The visitor goes straight to the buffer's forEachEntry, which forEachEntry and forEach here
    // also use.
    records.forEachEntry(listener);
  }

  public final void forEachEntry(@NotNull ObjectRingBuffer.IndexVisitor<RecordType> visitor) { addListener(visitor); }

  @Override
  public final @NotNull Iterator<IndexedEntry<RecordType>> iterator() {
    Iterator<IndexedEntry<RecordType>> iterator = records.iterator();
    assert iterator != null;
    return iterator;
  }

  @Override
  public @NotNull IndexIterator indexIterator() {
    return new IndexIterator() {
      // Each index comes from an entry's getIndex, so only the indices the buffer's iterator
      // yields are returned, in its order.
      final Iterator<? extends IndexedEntry<?>> entries = iterator();

      @Override
      public int nextInt() {
        return entries.next().getIndex();
      }

      @Override
      public boolean hasNext() {
        return entries.hasNext();
      }
    };
  }

  /** A two-argument (index, record) visitor; a one-argument lambda still goes to Iterable.forEach. */
  public final void forEach(@NotNull ObjectRingBuffer.IndexVisitor<RecordType> visitor) { addListener(visitor); }
}
