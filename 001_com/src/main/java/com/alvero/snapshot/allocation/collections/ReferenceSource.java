package com.alvero.snapshot.allocation.collections;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.g.d.collections.IntCursor;

/**
 * A collection layout whose elements are references: its size and a cursor over the referenced
 * objects.
 */
public interface ReferenceSource {
  /**
   * Both methods take the collection's object id in heap.
   */
  int getSize(@NotNull Heap heap, int collection);

  @NotNull
  IntCursor references(@NotNull Heap heap, int collection);
}
