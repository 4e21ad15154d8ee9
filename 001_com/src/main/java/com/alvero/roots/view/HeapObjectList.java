package com.alvero.roots.view;

import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.ui.ValueBar;

/**
 * Size cell of the dominator tree: the size of the object a FieldRef row stands for, as a share of
 * the total of the analysed set. Rows of any other type show no value.
 */
final class HeapObjectList extends ValueBar<HeapItem> {
  @NotNull private final Heap heap;
  private final long total;
  /** Retained sizes when set, shallow sizes otherwise. */
  private final boolean retained;

  /**
   * Each row's size is shown as a share of total, the size of the analysed set.
   */
  HeapObjectList(@NotNull Heap heap, long total, boolean retained) {
    this.heap = heap;
    this.total = total;
    this.retained = retained;
  }

  /**
   * Only FieldRef rows set a value and total; other row types set neither.
   */
  @Override
  protected void apply(@NotNull HeapItem item) {
    if (item instanceof FieldRef ref) {
      int index = OutgoingRefsExplorer.getReferenceIndex(ref, heap);
      setValue(retained ? heap.getRetainedSize(index) : heap.getShallowSize(index));
      setTotal(total);
    }
  }
}
