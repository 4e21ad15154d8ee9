/*
 * Tells whether an object's flags, read from the heap snapshot, carry any of the local GC-root
 * bits.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.GcRootType;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public class HeapFilters {

  public static boolean isHidden(@NotNull final HeapSnapshot heap, final int objectId) {
    final int flags = heap.getFlags(objectId, false);
    return (flags & GcRootType.LOCAL_FLAGS_MASK) != 0;
  }
}
