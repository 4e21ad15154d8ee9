package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.allocation.collections.CompactCollection;

/**
 * Collection of primitives: reports only a size, read from the first of its size fields that
 * exists, and never yields elements; the adapter beside {@link SizeFieldAccess} of the other heap
 * model.
 */
class PrimitiveCollectionAdapter extends CollectionAdapter implements CompactCollection {
  private final int sizeOffset;

  PrimitiveCollectionAdapter(@NotNull ClassMetadata metadata) {
    // Uses the first field that exists among size, _size and _pos.
    sizeOffset = metadata.indexOfAnyPrimitiveField("size", "_size", "_pos");
  }

  @Override
  public int count(@NotNull Heap heap, int p) {
    // The field is read as a long and narrowed to int.
    return sizeOffset < 0 ? NONE : (int) heap.readLong(p, sizeOffset);
  }

  @Override
  @NotNull
  public IntCursor iterate(@NotNull Heap heap, int p) {
    // Always empty: primitive elements carry no references.
    return EMPTY_CURSOR;
  }
}
