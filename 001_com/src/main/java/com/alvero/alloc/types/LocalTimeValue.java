/*
 * Rebuilds a LocalTime from an object's hour, minute, second and nano fields, with LocalTime.MIN
 * as the base default. If any field is missing, the result is null.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.time.LocalTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalTimeValue extends DefaultedDecoder {
  protected final int nanoIndex;
  protected final int secondIndex;
  protected final int minuteIndex;
  protected final int hourIndex;

  public LocalTimeValue(@NotNull ClassInfo classInfo) {
    super(classInfo, LocalTime.MIN);

    this.nanoIndex = classInfo.indexOfMethod("nano");
    this.secondIndex = classInfo.indexOfMethod("second");
    this.minuteIndex = classInfo.indexOfMethod("minute");
    this.hourIndex = classInfo.indexOfMethod("hour");

  }

  @Nullable
  public LocalTime getTime(@NotNull HeapSnapshot heap, int index) {
    if (hourIndex == -1 || minuteIndex == -1 || secondIndex == -1 || nanoIndex == -1) {
      return null;
    }

    int nano = (int) heap.readField(index, nanoIndex);
    // Second, minute and hour are narrowed to byte and nano to int. LocalTime.of throws
    // DateTimeException for values outside 0 to 23, 0 to 59, 0 to 59 and 0 to 999,999,999.
    byte second = (byte) heap.readField(index, secondIndex);
    byte minute = (byte) heap.readField(index, minuteIndex);
    byte hour = (byte) heap.readField(index, hourIndex);
    return LocalTime.of(hour, minute, second, nano);
  }

  @Nullable
  @Override
  public Object readRaw(@NotNull HeapSnapshot heap, int index) {
    return getTime(heap, index);
  }
}
