/*
 * Builds a UUID from the object's two long fields "mostSigBits" and "leastSigBits", whose indices
 * are resolved once in the constructor.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.UUID;

public class UuidFieldsReader extends DefaultValueReader {
  private final int mostSigBitsIndex;
  private final int leastSigBitsIndex;

  public UuidFieldsReader(@NotNull ClassMetadata info) {
    super(info, new UUID(0, 0));

    mostSigBitsIndex = info.indexOfPrimitiveField("mostSigBits");
    leastSigBitsIndex = info.indexOfPrimitiveField("leastSigBits");
  }

  @Nullable2
  public UUID readUuid(@NotNull Heap heap, int addr) {
    // If either field is absent the result is null, and the inherited sortKey then uses the
    // all-zero UUID instead.
    if (mostSigBitsIndex == -1 || leastSigBitsIndex == -1) return null;
    long mostSigBits = heap.getFieldValue(addr, mostSigBitsIndex);
    long leastSigBits = heap.getFieldValue(addr, leastSigBitsIndex);
    return new UUID(mostSigBits, leastSigBits);
  }

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int addr) {
    return readUuid(heap, addr);
  }
}
