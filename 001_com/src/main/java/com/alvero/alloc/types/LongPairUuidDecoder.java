package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.UUID;

/**
 * Decodes a UUID from its two long fields; sorts as the all-zero UUID when either is missing.
 */
public class LongPairUuidDecoder extends DefaultedDecoder {
  private final int mostSigBitsIndex;
  private final int leastSigBitsIndex;

  public LongPairUuidDecoder(@NotNull ClassInfo classInfo) {
    super(classInfo, new UUID(0, 0));
    mostSigBitsIndex = classInfo.indexOfMethod("mostSigBits");
    leastSigBitsIndex = classInfo.indexOfMethod("leastSigBits");
  }

  @Override
  @Nullable
  public Object readRaw(@NotNull HeapSnapshot heap, int index) {
    // A missing field gives null: nothing is shown, and readValue falls back to the UUID(0, 0)
    // passed to super.
    if (mostSigBitsIndex == -1 || leastSigBitsIndex == -1) return null;
    return new UUID(heap.readField(index, mostSigBitsIndex), heap.readField(index, leastSigBitsIndex));
  }
}
