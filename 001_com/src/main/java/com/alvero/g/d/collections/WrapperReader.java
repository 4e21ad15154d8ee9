/*
 * Reads a wrapper by following one reference field to the wrapped collection. Size and iteration
 * are handed to the reader that the wrapped object's class info returns. The lookup repeats on
 * every call, so a wrapper around another wrapper resolves through both.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Delegates to the reader of the collection held in the wrapped field.
 */
class WrapperReader extends ArrayElements {

  /**
   * Not final, so a factory's initializer block can point it at another field after construction.
   */
  int listOffset;

  WrapperReader(@NotNull ClassInfo object, @NotNull String... fieldNames) {
    listOffset = object.indexOfAnyField(fieldNames);
  }

  @Override
  public int size(@NotNull HeapSnapshot heap, int object) {
    if (listOffset < 0) return NO_INDEX;

    int realList = heap.getRef(object, 1 + listOffset);
    if (realList == 0) return NO_INDEX;

    ArrayElements reader = heap.getClassInfoOf(realList).getLayout();

    // Returns -1 when the field is missing, when it holds null, or when the inner class has no
    // reader.
    return reader == null ? NO_INDEX : reader.size(heap, realList);
  }

  @Override
  public final @NotNull ArrayCursor iterator(@NotNull HeapSnapshot heap, int object) {
    if (listOffset < 0) {
      return EMPTY_ITERATOR;
    }

    int realList = heap.getRef(object, 1 + listOffset);
    if (realList == 0) {
      return EMPTY_ITERATOR;
    }

    ArrayElements reader = heap.getClassInfoOf(realList).getLayout();
    if (reader == null) {
      return EMPTY_ITERATOR;
    }

    return reader.iterator(heap, realList);
  }
}
