/*
 * Builds a java.time.Duration from a heap object's "seconds" and "nanos" primitive fields, with
 * Duration.ZERO handed to DefaultValueReader as the default.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.time.Duration;

public class DurationType extends DefaultValueReader {

  private final int nanosIndex;
  private final int secondsIndex;

  public DurationType(@NotNull ClassMetadata classInfo) {
    super(classInfo, Duration.ZERO);
    nanosIndex = classInfo.indexOfPrimitiveField("nanos");
    secondsIndex = classInfo.indexOfPrimitiveField("seconds");
  }

  @Nullable2
  public Duration readDuration(@NotNull Heap heap, int linear) {
    // If either field is missing from the class (index -1), the result is null.
    if (secondsIndex == -1 || nanosIndex == -1) return null;
    int nanos = (int) heap.getPrimitiveField(linear, nanosIndex);
    // ofSeconds folds extra nanos into seconds, so seconds 2 with nanos 1500000000 gives 3.5 s.
    return Duration.ofSeconds(heap.getPrimitiveField(linear, secondsIndex), nanos);
  }

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int linear) {
    return readDuration(heap, linear);
  }

}
