/*
 * Reads a capacity value and an attachment flag for an object in a heap snapshot, using a field
 * position looked up once from the class description at construction.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public class CapacityValue extends ChoiceAttr {
  private final int attIndex;

  public CapacityValue(@NotNull ClassInfo classInfo) {
    super("capacity", classInfo, "capacity");
    this.attIndex = classInfo.indexOfField("att");
  }

  public long getCapacity(@NotNull HeapSnapshot heap, int index) {
    return readLong(heap, index);
  }

  public boolean isAttached(@NotNull HeapSnapshot heap, int index) {
    // A -1 index is treated as the field not being found, so every object then reports not
    // attached.
    if (attIndex == -1) {
      return false;
    }

    // Reads the reference at attIndex + 1, and a zero reference counts as not attached.
    return heap.getRef(index, attIndex + 1) != 0;
  }
}
