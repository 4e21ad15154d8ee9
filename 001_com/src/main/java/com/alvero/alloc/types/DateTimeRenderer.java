/*
 * Decodes a 64-bit tick count stored in a heap object into a UTC LocalDateTime and formats it with
 * millisecond precision. readDateTime does the conversion, and formatValue and readRaw both go
 * through it. A missing field or an unconvertible value therefore reaches them as null, and
 * formatValue shows it as "".
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DateTimeRenderer extends DefaultedDecoder {

  @NotNull private static final DateTimeFormatter dateFormat =
      DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

  /**
   * Either field name is accepted. This initializer runs after the superclass constructor returns,
   * and -1 makes readDateTime return null.
   */
  final int dateDataColumn = classInfo.indexOfAnyField("dateData", "_dateData");

  public DateTimeRenderer(@NotNull ClassInfo classInfo) {
    super(classInfo, LocalDateTime.MIN);
  }

  @Override
  public @NotNull String formatValue(@NotNull HeapSnapshot snapshot, int oid) {
    LocalDateTime d = readDateTime(snapshot, oid);
    // A null date becomes an empty string, so unreadable values display blank rather than failing.
    return d == null ? "" : d.format(dateFormat);
  }


  public @Nullable LocalDateTime readDateTime(@NotNull HeapSnapshot snapshot, int oid) {
    if (dateDataColumn == -1) {
      return null;
    }
    long dateData = snapshot.readField(oid, dateDataColumn);
    // drop the two kind bits, then convert 100 ns ticks since 0001-01-01 to epoch millis
    long millis = ((dateData & 0x3FFFFFFFFFFFFFFFL) - 621355968000000000L) / 10000L;
    // The division by 10000 truncates toward zero and drops sub-millisecond ticks. Values outside
    // the Instant or LocalDateTime range throw here and are reported as null.
    try {
      return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC);
    } catch (Throwable ignore) {
      return null;
    }
  }

  @Override
  public @Nullable Object readRaw(@NotNull HeapSnapshot snapshot, int oid) {
    return readDateTime(snapshot, oid);
  }
}
