package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;

import java.util.PrimitiveIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of all snapshot tables: holds the table meta and its clear count, with record storage left to
 * subclasses.
 */
public abstract class IndexedTable<MetaType extends GeneratedMessage, RecordBuilderType extends GeneratedMessage.Builder<RecordBuilderType>> {

  protected @NotNull MetaType meta;
  int clearModCount = 0;

  public IndexedTable(@NotNull MetaType meta) {
    this.meta = meta;
  }

  public IndexedTable(@NotNull IndexedTable<MetaType, RecordBuilderType> other) {
    this.meta = other.meta;
    // Copies share the meta object; setMeta replaces the reference rather than changing the shared
    // message.
    this.clearModCount = other.clearModCount;
  }

  public final @NotNull MetaType getMeta() {
    assert meta != null;
    return meta;
  }

  public final @NotNull MetaType getTableProto() { return getMeta(); }

  public final @NotNull MetaType getProto() { return getMeta(); }

  // Tables that derive values from the meta override load (or applyMessage); setMeta runs them.
  public void load(@NotNull MetaType meta) { this.meta = meta; }

  public void applyMessage(@NotNull MetaType meta) { load(meta); }

  public void set(@NotNull MetaType meta) { setMeta(meta); }

  public void setMeta(@NotNull MetaType meta) {
    applyMessage(meta);
  }

  abstract void clear();

  abstract void clearRecord(int index);

  // The stream reader drops a record whose index comes with no message.
  final void skipField(int index) { clearRecord(index); }

  abstract public @Nullable Message toMessage(int index, @NotNull RecordBuilderType builder);

  /**
   * fillRecord writes into the given builder; toMessage returns a built message and may return
   * null.
   */
  abstract void fillRecord(int index, @NotNull RecordBuilderType builder);

  abstract public @NotNull IndexIterator indexIterator();

  static @NotNull IndexIterator createEmptyIterator() {
    return new RangeIndexIterator(0, 0);
  }

  public interface IndexIterator extends PrimitiveIterator.OfInt {
  }

  /**
   * Yields end minus start indexes in order, e.g. (2, 5) gives 2, 3, 4; equal bounds give none, as
   * in createEmptyIterator.
   */
  static class RangeIndexIterator implements IndexIterator {
    private int myIndex;
    private final int end;

    public RangeIndexIterator(int myIndex, int end) {
      this.myIndex = myIndex;
      this.end = end;
    }

    @Override
    public int nextInt() {
      // No end check here; callers must test hasNext first or the index runs past end.
      return myIndex++;
    }

    @Override
    public boolean hasNext() {
      return myIndex < end;
    }
  }
}
