/*
 * Reads a wrapper object by finding its inner collection and handing count and iterate to the
 * reader of that collection's class.
 */
package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * Delegates to the collection held in the first existing field among the given candidates.
 */
class WrapperAdapter extends CollectionAdapter {
  /**
   * Offset of the first candidate field the class has, or negative when there is none. It is not
   * final, so a registration's subclass initializer can point it at another field.
   */
  int listOffset;

  WrapperAdapter(@NotNull ClassMetadata metadata, @NotNull String... candidates) {
    listOffset = metadata.indexOfAnyInstanceField(candidates);
  }

  /**
   * Gives NONE when the field is missing, holds null, or the inner class has no reader.
   */
  @Override
  public int count(@NotNull Heap heap, int p) {
    if (listOffset < 0) {
      return NONE;
    }

    final int list = heap.getReference(p, 1 + listOffset);
    if (list == 0) {
      return NONE;
    }

    final CollectionAdapter collectionAdapter = heap.getClassOf(list).getLayout();
    return collectionAdapter == null ? NONE : collectionAdapter.count(heap, list);
  }

  @Override
  @NotNull
  public final IntCursor iterate(@NotNull Heap heap, int p) {
    if (listOffset < 0) {
      return EMPTY_CURSOR;
    }

    final int list = heap.getReference(p, 1 + listOffset);
    if (list == 0) {
      return EMPTY_CURSOR;
    }

    final CollectionAdapter collectionAdapter = heap.getClassOf(list).getLayout();
    if (collectionAdapter == null) {
      return EMPTY_CURSOR;
    }

    return collectionAdapter.iterate(heap, list);
  }
}
