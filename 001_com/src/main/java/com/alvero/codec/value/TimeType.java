package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.time.LocalTime;

/**
 * Rebuilds a LocalTime from its hour, minute, second and nano fields; LocalTime.MIN is passed as
 * the default value.
 */
public class TimeType extends DefaultValueReader {

  public TimeType(@NotNull ClassMetadata cls) {
    super(cls, LocalTime.MIN);
    nanoIndex = cls.indexOfPrimitiveField("nano");
    secondIndex = cls.indexOfPrimitiveField("second");
    minuteIndex = cls.indexOfPrimitiveField("minute");
    hourIndex = cls.indexOfPrimitiveField("hour");
  }

  protected final int hourIndex;
  protected final int minuteIndex;
  protected final int nanoIndex;
  protected final int secondIndex;

  @Nullable2
  public LocalTime readTime(@NotNull Heap heap, int linear) {
    // Any missing field makes the result null instead of a partial time.
    if (hourIndex == -1 || minuteIndex == -1 || secondIndex == -1 || nanoIndex == -1) return null;
    final int nanoOfSecond = (int) heap.getPrimitiveField(linear, nanoIndex);
    // The narrowing casts keep only the low byte; LocalTime.of still throws for values outside its
    // ranges, such as hour 24.
    final byte second = (byte) heap.getPrimitiveField(linear, secondIndex);
    final byte minute = (byte) heap.getPrimitiveField(linear, minuteIndex);
    final byte hour = (byte) heap.getPrimitiveField(linear, hourIndex);
    // Example: hour 13, minute 5, second 0 and nano 0 give 13:05.
    return LocalTime.of(hour, minute, second, nanoOfSecond);
  }

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int linear) {
    return readTime(heap, linear);
  }

}
