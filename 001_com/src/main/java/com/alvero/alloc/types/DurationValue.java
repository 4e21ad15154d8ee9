/*
 * Rebuilds a java.time Duration from an object's seconds and nanos fields, with Duration.ZERO as
 * the default given to the base decoder.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.time.Duration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DurationValue extends DefaultedDecoder {
  private final int nanosIndex;
  private final int secondsIndex;

  public DurationValue(@NotNull ClassInfo classInfo) {
    super(classInfo, Duration.ZERO);
    this.nanosIndex = classInfo.indexOfMethod("nanos");
    this.secondsIndex = classInfo.indexOfMethod("seconds");;
  }

  @Nullable
  public Duration getDuration(@NotNull HeapSnapshot heap, int index) {
    // If either field was not found (-1), the result is null.
    if (secondsIndex == -1 || nanosIndex == -1) return null;
    long nanos = heap.readField(index, nanosIndex);
    long seconds = heap.readField(index, secondsIndex);
    // The nanos value is cast to int and added as an adjustment, so values outside 0 to
    // 999,999,999 carry over into the seconds.
    return Duration.ofSeconds(seconds, (int) nanos);
  }

  @Nullable
  @Override
  public Object readRaw(@NotNull HeapSnapshot heap, int index) {
    return getDuration(heap, index);
  }
}
