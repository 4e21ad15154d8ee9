/*
 * Stores one long per integer index in a SparseLongArray and exposes it through IndexedTable,
 * which holds the meta message. The empty flag starts true after construction and after clear, and
 * the first nonzero write sets it false. While it is true, hasNonZeroValues and forEachEntry
 * return without touching the array. Writing zero never sets the flag back, so clearRecord only
 * changes the stored value.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.alvero.util2.BooleanFlag;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractLongTable<MetaType extends GeneratedMessage,
    RecordBuilderType extends GeneratedMessage.Builder<RecordBuilderType>>
    extends IndexedTable<MetaType, RecordBuilderType> {

  static final int ONE_MB = 1024 * 1024;

  @NotNull
  private final SparseLongArray values;

  public AbstractLongTable(@NotNull MetaType meta, int capacity) {
    super(meta);
    this.values = SparseLongArray.withCapacity(capacity);
    empty = true;
  }

  public AbstractLongTable(@NotNull AbstractLongTable<MetaType, RecordBuilderType> other) {
    super(other);
    this.values = other.values.copy();
    this.empty = other.empty;
  }

  public final void addValue(int i, long v) {
    values.setValue(i, v);
    if (v != 0L) empty = false;
  }

  public final long getValue(int i) {
    return values.getValue(i);
  }

  @Override
  public final void clear() {
    values.clear();
    empty = true;
  }

  @Override
  final void clearRecord(int i) {
    addValue(i, 0L);
  }

  public final int getSize() {
    return values.getSize();
  }

  private boolean empty;

  public boolean hasNonZeroValues() {
    if (empty) return false;
    BooleanFlag result = new BooleanFlag();
    // The callback stops the walk at the first entry visited, so the result is true exactly when
    // the array yields any entry at all.
    values.forEachWhile((index, value) -> {
      result.set(true);
      return false;
    });
    return result.get();
  }

  public final void forEachEntry(@NotNull IndexLongConsumer resultFactory) {
    if (empty) return;
    values.forEachWhile((index, value) -> {
      resultFactory.accept(index, value);
      return true;
    });
  }

  @Override
  @NotNull
  public final IndexIterator indexIterator() {
    // Covers every index from 0 up to getSize, including indexes whose value is zero.
    return new RangeIndexIterator(0, getSize());
  }

  public interface IndexLongConsumer {

    void accept(int i, long v);

  }

  // Names under which the subclasses and writers call the members above.
  public final void setValue(int i, long v) { addValue(i, v); }

  final void resetEntry(int i) { clearRecord(i); }

  public final boolean isNotEmpty() { return hasNonZeroValues(); }
}
