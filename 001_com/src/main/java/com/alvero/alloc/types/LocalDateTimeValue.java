/*
 * Rebuilds a LocalDateTime by following an object's date and time references and decoding each
 * referenced object as a LocalDate and a LocalTime through the base readObject. LocalDateTime.MIN
 * is the default given to the base decoder.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoder for formatting java.time dates
 *
 */
public class LocalDateTimeValue extends DefaultedDecoder {
  protected final int dateIndex;
  protected final int timeIndex;

  public LocalDateTimeValue(@NotNull ClassInfo classInfo) {
    super(classInfo, LocalDateTime.MIN);
    this.dateIndex = classInfo.indexOfField("date");
    this.timeIndex = classInfo.indexOfField("time");
  }

  @Nullable
  public LocalDateTime getDateTime(@NotNull HeapSnapshot heap, int index) {
    // If either field was not found, the result is null and nothing is dereferenced.
    if (dateIndex == -1 || timeIndex == -1) {
      return null;
    }

    // References are read at the field index + 1, the same offset CapacityValue uses. If either
    // part cannot be decoded, the whole result is null.
    LocalDate date = readObject(heap, heap.getRef(index, dateIndex + 1), LocalDate.class);
    if (date == null) return null;

    LocalTime time = readObject(heap, heap.getRef(index, timeIndex + 1), LocalTime.class);
    if (time == null) return null;

    return LocalDateTime.of(date, time);
  }

  @Nullable
  @Override
  public Object readRaw(@NotNull HeapSnapshot heap, int index) {
    return getDateTime(heap, index);
  }
}
