/*
 * Rebuilds a java.time Instant from an object's seconds and nanos fields, with Instant.MIN as the
 * base decoder's default.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstantValue extends DefaultedDecoder {
  private final int nanosIndex;
  private final int secondsIndex;

  public InstantValue(@NotNull ClassInfo classInfo) {
    super(classInfo, Instant.MIN);
    this.nanosIndex = classInfo.indexOfMethod("nanos");
    this.secondsIndex = classInfo.indexOfMethod("seconds");;
  }

  @Nullable
  public Instant getInstant(@NotNull HeapSnapshot heap, int index) {
    // If either field is missing (-1), the result is null.
    if (secondsIndex == -1 || nanosIndex == -1) return null;

    long nanos = heap.readField(index, nanosIndex);
    long seconds = heap.readField(index, secondsIndex);

    // Nanos are added as an adjustment and carry over into the seconds; ofEpochSecond throws
    // DateTimeException when the result lies outside the range of Instant.
    return Instant.ofEpochSecond(seconds, (int) nanos);
  }

  @Nullable
  @Override
  public Object readRaw(@NotNull HeapSnapshot heap, int index) {
    return getInstant(heap, index);
  }
}
