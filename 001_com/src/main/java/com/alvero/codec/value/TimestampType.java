/*
 * Formats a heap object's "fastTime" primitive field, taken as milliseconds since the epoch,
 * through java.util.Date. The same millisecond value drives the display text, the value string and
 * the Date sort key.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.ui.TextOutput;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampType extends ValueFormatter {

  /**
   * This initializer runs after super(classInfo), so the inherited classInfo is already set.
   */
  final int fastTimeIndex = classInfo.indexOfPrimitiveField("fastTime");
  /**
   * One formatter is shared by every instance and uses the JVM default time zone.
   */
  static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  public TimestampType(@NotNull ClassMetadata classInfo) {
    super(classInfo);
  }

  @Override
  public void writeValue(@NotNull TextOutput out, @NotNull Heap heap, int linear) {
    if (fastTimeIndex == -1) return;
    final long millis = readFastTime(heap, linear);
    writeAssignment(out, formatter.format(new Date(millis)));
  }

  @NotNull
  public Date getDate(@NotNull Heap heap, int linear) {
    if (fastTimeIndex == -1) {
      // Without the field, every object maps to the epoch, so such objects sort together.
      return new Date(0);
    } else {
      final long millis = readFastTime(heap, linear);
      return new Date(millis);
    }
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int linear) {
    if (fastTimeIndex == -1) {
      return "";
    } else {
      final long millis = readFastTime(heap, linear);
      return formatter.format(new Date(millis));
    }
  }

  private long readFastTime(@NotNull Heap heap, int linear) {
    return heap.getPrimitiveField(linear, fastTimeIndex);
  }

  @Override
  @NotNull
  public Comparable sortKey(@NotNull Heap heap, int linear) {
    return getDate(heap, linear);
  }
}
