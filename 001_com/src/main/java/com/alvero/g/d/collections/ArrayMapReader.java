/*
 * Reads a map stored as two parallel reference arrays, keys and values, whose first _size slots
 * hold entries. Every read goes through keyRef and valueRef, which yield 0 unless all three fields
 * were found. The entry cursor walks the indices from _size - 1 down to 0.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Reads maps that keep keys and values in two parallel arrays with a "_size" field.
 */
class ArrayMapReader extends FlaggedEntryAccess {
  private final int keysOffset;
  private final int valuesOffset;
  private final int sizeOffset;

  /**
   * Each offset is negative when its field is absent, and any one negative offset turns off all
   * reads below.
   */
  ArrayMapReader(@NotNull ClassInfo graphNode) {
    keysOffset = graphNode.indexOfField("keys");
    valuesOffset = graphNode.indexOfField("values");
    sizeOffset = graphNode.indexOfMethod("_size");
  }

  @Override
  public boolean isSorted() {
    return false;
  }

  @Override
  public boolean isKeyPresent(@NotNull HeapSnapshot heap, int object) {
    int keyRef = keyRef(heap, object);

    // A primitive keys array holds no references, so keys count as absent.
    return keyRef != 0 && !heap.isPrimitiveArray(keyRef);
  }

  @Override
  public boolean isValuePresent(@NotNull HeapSnapshot heap, int object) {
    int valueRef = valueRef(heap, object);

    return valueRef != 0 && !heap.isPrimitiveArray(valueRef);
  }

  @Override
  public int size(@NotNull HeapSnapshot heap, int object) {
    // Returns -1 when _size is missing; otherwise it returns the stored count cast to int.
    return sizeOffset < 0 ? -1 : (int) heap.readField(object, sizeOffset);
  }

  private int keyRef(@NotNull HeapSnapshot heap, int arrayMap) {
    return (keysOffset < 0 || valuesOffset < 0 || sizeOffset < 0) ? 0 : heap.getRef(arrayMap, 1 + keysOffset);
  }

  private int valueRef(@NotNull HeapSnapshot heap, int arrayMap) {
    return (keysOffset < 0 || valuesOffset < 0 || sizeOffset < 0) ? 0 : heap.getRef(arrayMap, 1 + valuesOffset);
  }

  @Override
  public final @NotNull EntryCursor entryIterator(@NotNull HeapSnapshot heap, int object) {
    final int keysRef = keyRef(heap, object);
    final int valuesRef = valueRef(heap, object);
    if (keysRef == 0 || valuesRef == 0) {
      return EMPTY_ENTRY_ITERATOR;
    }

    final int keysLength = heap.getArrayLength(keysRef, 0);
    final int valuesLength = heap.getArrayLength(valuesRef, 0);
    final int size = (int) heap.readField(object, sizeOffset);
    // Nothing is read past either array's length. Example: _size 3 with arrays of length 4 passes,
    // while _size 5 with length 4 yields the empty cursor.
    if (size == 0 || keysLength < size || valuesLength < size) {
      return EMPTY_ENTRY_ITERATOR;
    }

    final boolean keysPrimitive = heap.isPrimitiveArray(keysRef);
    final boolean valuesPrimitive = heap.isPrimitiveArray(valuesRef);

    return new EntryCursor() {
      // Starts one past the last entry, and moveNext decrements before testing. So size 3 visits
      // indices 2, 1 and 0, then returns false.
      int myIndex = size;

      @Override
      public boolean moveNext() {
        return --myIndex >= 0;
      }

      @Override
      public int current() {
        return 0;
      }

      @Override
      public int getKey() {
        // Entries of a primitive array are reported as 0 instead of being read as references.
        return keysPrimitive ? 0 : heap.getRef(keysRef, 1 + myIndex);
      }

      @Override
      public int getValue() {
        return valuesPrimitive ? 0 : heap.getRef(valuesRef, 1 + myIndex);
      }
    };
  }

  @Override
  public @NotNull ArrayCursor iterator(@NotNull HeapSnapshot heap, int thisArrayMap) {
    return entryIterator(heap, thisArrayMap);
  }
}
