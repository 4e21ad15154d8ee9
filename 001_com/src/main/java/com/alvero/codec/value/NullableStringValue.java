/*
 * Reads an object's "value" reference field and turns it into a string through formatValue, giving
 * "Empty" for a null reference and null when the class has no such field.
 */
package com.alvero.codec.value;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

public class NullableStringValue extends TypedValueReader {
  private final int valueIndex;

  public NullableStringValue(@NotNull ClassMetadata classInfo) {
    super(classInfo);
    valueIndex = classInfo.indexOfInstanceField("value");
  }

  @Nullable2
  public String readString(@NotNull Heap heap, int objectIndex) {
    if (valueIndex == -1) {
      return null;
    }

    // Reference slots are read at 1 plus the instance field index, the same offset
    // ZonedTemporalValue uses.
    int valueObject = heap.readReference(objectIndex, 1 + valueIndex);

    if (valueObject == 0) {
      return "Empty";
    }

    return formatValue(heap, valueObject);
  }

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int objectIndex) {
    return readString(heap, objectIndex);
  }
}
