/*
 * Reads a map object that keeps its keys and values in two arrays, keys and values, with the entry
 * count in _size. referents checks both arrays against the count, then returns a cursor that walks
 * entry slots from the last down to the first; iterate hands out the same cursor. Both array
 * references come through keyRef and valueRef, which give 0 whenever any of the three fields is
 * missing.
 */
package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * Reads maps that keep their keys and values in two parallel arrays.
 */
class ParallelArrayMap extends EntryProvider {
  private final int keysOffset;
  private final int valuesOffset;
  private final int sizeOffset;

  ParallelArrayMap(@NotNull ClassMetadata metadata) {
    keysOffset = metadata.indexOfInstanceField("keys");
    valuesOffset = metadata.indexOfInstanceField("values");
    sizeOffset = metadata.indexOfPrimitiveField("_size");
  }

  @Override
  public boolean isOrdered() {
    return false;
  }

  /**
   * True only when the keys array exists and is not a primitive array.
   */
  @Override
  public boolean shouldFollow(@NotNull Heap heap, int i) {
    final int key = keyRef(heap, i);
    return key != 0 && !heap.isPrimitiveArray(key);
  }

  @Override
  public boolean followsValue(@NotNull Heap heap, int i) {
    final int value = valueRef(heap, i);
    return value != 0 && !heap.isPrimitiveArray(value);
  }

  @Override
  public int count(@NotNull Heap heap, int p) {
    return sizeOffset < 0 ? NONE : (int) heap.getPrimitive(p, sizeOffset);
  }

  /**
   * Returning 0 unless all three offsets exist also guards referents: a missing _size makes keys 0
   * there, so getPrimitive is never called with offset -1.
   */
  private int keyRef(@NotNull Heap heap, int i) {
    if (keysOffset < 0 || valuesOffset < 0 || sizeOffset < 0) {
      return 0;
    }
    return heap.getReference(i, 1 + keysOffset);
  }

  private int valueRef(@NotNull Heap heap, int i) {
    if (keysOffset < 0 || valuesOffset < 0 || sizeOffset < 0) {
      return 0;
    }
    return heap.getReference(i, 1 + valuesOffset);
  }

  @Override
  @NotNull
  public final EntryCursor referents(@NotNull final Heap heap, final int bDataSource) {
    final int keys = keyRef(heap, bDataSource);
    final int values = valueRef(heap, bDataSource);
    if (keys == 0 || values == 0) {
      return EMPTY_ENTRY;
    }

    final int keysSize = heap.getInt(keys, 0);
    final int valuesSize = heap.getInt(values, 0);
    final int size = (int) heap.getPrimitive(bDataSource, sizeOffset);
    // keysSize and valuesSize, read at slot 0 of each array, must each be at least size.
    if (size == 0 || keysSize < size || valuesSize < size) {
      return EMPTY_ENTRY;
    }

    // A primitive array holds no references, so its key or value is reported as 0.
    final boolean keysNull = heap.isPrimitiveArray(keys);
    final boolean valuesNull = heap.isPrimitiveArray(values);

    return new EntryCursor() {
      // Counts down: with size 3, advance leaves remaining at 2, 1 and 0, reading slots 3, 2 and
      // 1, then returns false at -1, so entries come out last first.
      int remaining = size;

      @Override
      public boolean advance() {
        return --remaining >= 0;
      }

      @Override
      public int index() {
        // Entries are not identified by an object here, so index is always 0 and only key and
        // value carry data.
        return 0;
      }

      @Override
      public int key() {
        return keysNull ? 0 : heap.getReference(keys, 1 + remaining);
      }

      @Override
      public int value() {
        return valuesNull ? 0 : heap.getReference(values, 1 + remaining);
      }
    };
  }

  @Override
  @NotNull
  public IntCursor iterate(@NotNull Heap heap, int p) {
    return referents(heap, p);
  }
}
