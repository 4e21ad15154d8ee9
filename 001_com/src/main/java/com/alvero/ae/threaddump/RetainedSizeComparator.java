/*
 * Orders stack-tree rows by the retained heap size of their thread objects, and is used to sort
 * the retained size column. Only a pair of ThreadItem rows is compared; any other pairing counts
 * as equal.
 */
package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.support.Utils;

import java.util.Comparator;

public final class RetainedSizeComparator implements Comparator {

  @NotNull private final Heap heap;

  public RetainedSizeComparator(@NotNull Heap heap) {
    this.heap = heap;
  }

  public int compareSizes(StackFrame sf1, StackFrame sf2) {
    if (sf1 instanceof ThreadItem && sf2 instanceof ThreadItem) {
      ThreadItem th1 = (ThreadItem) sf1;
      ThreadItem th2 = (ThreadItem) sf2;
      int idx1 = th1.getObjectIndex();
      // An object index of zero means there is no heap object, so the size is taken as zero.
      long size1 = idx1 == 0 ? 0 : this.heap.retainedSize(idx1);
      int idx2 = th2.getObjectIndex();
      long size2 = idx2 == 0 ? 0 : this.heap.retainedSize(idx2);
      return Utils.compareLong(size1, size2);
    }
    return 0;
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareSizes((StackFrame) o1, (StackFrame) o2);
  }
}
