package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.time.ZoneOffset;

/**
 * Rebuilds a ZoneOffset from its "totalSeconds" field; ZoneOffset.MIN is passed as the default value.
 */
public class ZoneOffsetValue extends DefaultValueReader<ZoneOffset> {
  private final int totalSecondsIndex;

  public ZoneOffsetValue(@NotNull ClassMetadata cls) {
    super(cls, ZoneOffset.MIN);
    totalSecondsIndex = cls.indexOfPrimitiveField("totalSeconds");
  }

  @Nullable2
  public ZoneOffset readOffset(@NotNull Heap heap, int objectAddr) {
    // Null, not the ZoneOffset.MIN default, when the class has no "totalSeconds" field.
    if (totalSecondsIndex == -1) return null;
    // ofTotalSeconds throws for a value outside plus or minus 18 hours.
    return ZoneOffset.ofTotalSeconds((int) heap.getPrimitiveField(objectAddr, totalSecondsIndex));
  }

  @Override
  @Nullable2
  public ZoneOffset readObject(@NotNull Heap heap, int objectAddr) {
    return readOffset(heap, objectAddr);
  }
}
