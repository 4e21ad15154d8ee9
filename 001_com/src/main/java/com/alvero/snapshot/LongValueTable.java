/*
 * Stores one long per index in a paged array, together with a flag that stays true until a
 * non-zero value is written. The flag lets forEachValue and hasNonZeroValue return at once for
 * tables that never held data; otherwise they walk the array's non-zero entries. The short aliases
 * at the end forward to the main methods.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.alvero.annotations.NotNull;
import com.alvero.support.MutableFlag;

public abstract class LongValueTable<MetaType extends GeneratedMessage, RecordBuilderType extends GeneratedMessage.Builder<RecordBuilderType>> extends MetaRecordList<MetaType, RecordBuilderType> {
  static final int BYTES_PER_MB = 1048576;
  @NotNull
  private final PagedLongArray values;
  /**
   * Only clear resets this flag. Writing 0 over a non-zero value, including through clearAt,
   * leaves it false, so false means a non-zero value may exist, not that one does.
   */
  private boolean allZero;

  public LongValueTable(@NotNull MetaType meta, int initialCapacity) {
    super(meta);
    this.values = PagedLongArray.createWithCapacity(initialCapacity);
    this.allZero = true;
  }

  public LongValueTable(@NotNull LongValueTable<MetaType, RecordBuilderType> other) {
    super(other);
    this.values = other.values.copy();
    this.allZero = other.allZero;
  }

  public final void setValue(int index, long value) {
    this.values.set(index, value);
    if(value != 0) {
      this.allZero = false;
    }

  }

  public final long getValue(int id) {
    return this.values.get(id);
  }

  @Override
  public final void clear() {
    this.values.clear();
    this.allZero = true;
  }

  @Override
  final void clearAt(int index) {
    this.setValue(index, 0);
  }

  public final int getSize() {
    return this.values.getSize();
  }

  /**
   * When the flag is false the array is scanned. The callback sets the result on the first
   * non-zero entry reported, so a table whose non-zero values were all overwritten with 0 returns
   * false.
   */
  public boolean hasNonZeroValue() {
    if(allZero) return false;
    MutableFlag flag = new MutableFlag();
    this.values.forEachNonZero((index, value) -> {
      flag.setValue(true);
      return false;
    });
    return flag.getValue();
  }

  public final void forEachValue(@NotNull LongValueTable.IndexValueConsumer consumer) {
    if(consumer == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if(allZero) return;
    this.values.forEachNonZero((idx, value) -> {
      consumer.accept(idx, value);
      return true;
    });
  }

  @Override
  @NotNull
  public final MetaRecordList.IntCursor intIterator() {
    // Counts every index from 0 up to getSize, zeros included, unlike forEachValue, which skips
    // them.
    return new MetaRecordList.CountingIntCursor(0, this.getSize());
  }

  public interface IndexValueConsumer {
    void accept(int index, long value);
  }

  // Names under which the legacy snapshot loader writes and tests these tables.
  public final void setLong(int index, long value) { setValue(index, value); }

  public final int capacity() { return getSize(); }

  public final boolean hasData() { return hasNonZeroValue(); }

  public final void put(int index, long value) { setValue(index, value); }

  public final void forEach(@NotNull LongValueTable.IndexValueConsumer consumer) { forEachValue(consumer); }

  public final boolean isNotEmpty() { return hasNonZeroValue(); }

  public final int getRowCount() { return getSize(); }
}
