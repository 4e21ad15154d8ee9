/*
 * Reads a long primitive field, taken from whichever of several candidate field names the class
 * resolves, and hands it to LongType for display; -1 is returned when no name resolves.
 */
package com.alvero.codec.value;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

public class LongFieldValue extends LongType {

  final int fieldIndex;

  public LongFieldValue(@NotNull String typeName, @NotNull ClassMetadata classInfo, @NotNull String... fieldNames) {
    super(typeName, classInfo);
    fieldIndex = classInfo.indexOfAnyPrimitiveField(fieldNames);
  }

  @Override
  protected long readLong(@NotNull Heap heap, int objectIndex) {
    return fieldIndex == -1 ? -1 : heap.readPrimitive(objectIndex, fieldIndex);
  }
}
