/*
 * Builds a java.time.Instant from a heap object's "seconds" and "nanos" primitive fields, with
 * Instant.MIN given to DefaultValueReader as the default.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.time.Instant;

public class InstantType extends DefaultValueReader {

  private final int nanosIndex;
  private final int secondsIndex;

  public InstantType(@NotNull ClassMetadata classInfo) {
    super(classInfo, Instant.MIN);
    nanosIndex = classInfo.indexOfPrimitiveField("nanos");
    secondsIndex = classInfo.indexOfPrimitiveField("seconds");
  }

  @Nullable2
  public Instant readInstant(@NotNull Heap heap, int linear) {
    // A missing field (index -1) gives null rather than a default instant.
    if (secondsIndex == -1 || nanosIndex == -1) return null;
    int nanos = (int) heap.getPrimitiveField(linear, nanosIndex);
    // Seconds count from the epoch; a value outside Instant's range makes ofEpochSecond throw
    // DateTimeException.
    return Instant.ofEpochSecond(heap.getPrimitiveField(linear, secondsIndex), nanos);
  }

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int linear) {
    return readInstant(heap, linear);
  }

}
