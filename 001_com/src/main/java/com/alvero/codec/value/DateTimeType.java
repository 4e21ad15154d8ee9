package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * Combines the LocalDate and LocalTime objects referenced by the "date" and "time" instance
 * fields.
 */
public class DateTimeType extends DefaultValueReader {

  protected final int dateIndex;
  protected final int timeIndex;

  public DateTimeType(@NotNull ClassMetadata cls) {
    // The indexes are -1 when the class lacks the field; readDateTime then returns null rather
    // than this default.
    super(cls, LocalDateTime.MIN);
    dateIndex = cls.indexOfInstanceField("date");
    timeIndex = cls.indexOfInstanceField("time");
  }

  @Nullable2
  public LocalDateTime readDateTime(@NotNull Heap heap, int linear) {
    // Both fields must exist, or the result is null.
    if (dateIndex == -1 || timeIndex == -1) return null;
    // Instance reference slots are offset by one, so field i is read at slot 1 + i.
    int dateId = heap.getReferenceField(linear, 1 + dateIndex);
    LocalDate date = readTyped(heap, dateId, LocalDate.class);
    // A null or unreadable part makes the whole value null instead of a partial date-time.
    if (date == null) return null;
    int timeId = heap.getReferenceField(linear, 1 + timeIndex);
    // The time is read only once the date is known to be present.
    LocalTime time = readTyped(heap, timeId, LocalTime.class);
    if (time == null) return null;
    return LocalDateTime.of(date, time);
  }

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int linear) {
    return readDateTime(heap, linear);
  }

}
