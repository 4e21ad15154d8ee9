/*
 * Counts, for every object, how many references point to it from objects in the reachable set,
 * advancing through that set with a progress counter. Zero references are skipped, and the array
 * is sized to the reachable set's capacity.
 */
package com.alvero.alloc;

import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.ProgressModel;

import org.jetbrains.annotations.NotNull;

final class InboundRefCounter {

  final int[] inboundCounts;

  InboundRefCounter(@NotNull HeapSnapshot db) {
    HeapMarker dest = db.getReachableSet();
    inboundCounts = new int[dest.getCapacity()];
    ProgressModel.ProgressCounter prc = ProgressModel.getCurrent().createCounter(dest);
    while (prc.advance()) {
      int count = prc.getCount();
      int refCount = db.getRefCount(count);
      for (int i = 0; i < refCount; i++) {
        int ref = db.getRef(count, i);
        if (ref != 0) inboundCounts[ref]++;
      }
    }
  }
}
