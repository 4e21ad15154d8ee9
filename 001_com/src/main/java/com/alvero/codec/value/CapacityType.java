/*
 * Formats a long "capacity" field through LongFieldValue and tests whether the "att" reference
 * field is set.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

public class CapacityType extends LongFieldValue {

  private final int attIndex;

  public CapacityType(@NotNull ClassMetadata classInfo) {
    super("capacity", classInfo, "capacity");
    attIndex = classInfo.indexOfInstanceField("att");
  }

  public long readCapacity(@NotNull Heap heap, int linear) {
    return readLong(heap, linear);
  }

  public boolean hasAttachment(@NotNull Heap heap, int linear) {
    // Index -1 means the class has no "att" field, which gives false; otherwise the reference at
    // slot attIndex + 1 must be non-zero.
    return attIndex != -1 && heap.getReferenceField(linear, 1 + attIndex) != 0;
  }
}
