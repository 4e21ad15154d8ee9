/*
 * Reads a date-time object from a heap dump by taking one long field, converting its tick count to
 * a UTC LocalDateTime and formatting it with millisecond precision. readDateTime does the
 * conversion, and valueString and readObject both build on it. An unreadable value becomes null
 * from readObject and an empty string from valueString.
 */
package com.alvero.memory.heapdump.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.codec.value.DefaultValueReader;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class DateTimeValue extends DefaultValueReader {

  @NotNull private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

  /**
   * Initialised after the superclass constructor has run, so the inherited classMetadata is ready;
   * either field name is accepted, and -1 means neither exists.
   */
  final int dateDataIndex = classMetadata.indexOfAnyPrimitiveField("dateData", "_dateData");

  public DateTimeValue(@NotNull ClassMetadata classInfo) {
    super(classInfo, LocalDateTime.MIN);
    if (classInfo == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    LocalDateTime dateTime = readDateTime(heap, id);
    String dateTimeString = dateTime == null ? "" : dateTime.format(FORMATTER);
    if (dateTimeString == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return dateTimeString;
  }

  @Nullable2
  public LocalDateTime readDateTime(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (dateDataIndex == -1) {
      return null;
    }
    // Drop the two top bits, then turn 100 ns ticks since 0001-01-01 into epoch millis
    long data = heap.getLong(id, dateDataIndex);
    long dateDataTicks = data & 4611686018427387903L;
    long dateTicks = dateDataTicks - 621355968000000000L;
    // Integer division by 10000 turns ticks into milliseconds and drops the remainder, so 25000
    // ticks become 2 ms.
    long millisSinceEpoch = dateTicks / 10000;
    try {
      return LocalDateTime.ofInstant(Instant.ofEpochMilli(millisSinceEpoch), ZoneOffset.UTC);
    } catch (Throwable ignored) {
      return null;
    }
  }

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return readDateTime(heap, id);
  }
}
