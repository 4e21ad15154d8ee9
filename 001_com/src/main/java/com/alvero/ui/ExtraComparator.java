package com.alvero.ui;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.Heap;

import org.jetbrains.annotations.NotNull;

/**
 * A last tie-breaker that a heap view may hand to its node comparator: compares two objects by
 * their index, 0 when it cannot tell them apart.
 */
public interface ExtraComparator extends RowListener {

  int compareExtra(@NotNull HeapSnapshot heap, int id1, int id2);

  /**
   * Same contract as compareExtra, for a Heap addressed by object index.
   */
  int compareObjects(@NotNull Heap heap, int leftIndex, int rightIndex);
}
