/*
 * Formats the millisecond time stored in an object's fastTime field as a date-time string with
 * milliseconds, using the default time zone. writeValue and describe output nothing when the field
 * is missing. getDate, which sortKey uses, falls back to Date(0) in that case.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.IconTarget;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Decoder for formatting "time" classes
 *
 */
public class TimestampFormat extends ValueDecoder {
  final int fastTimeIndex;
  /**
   * One formatter instance is shared by all decoders of this type.
   */
  static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  public TimestampFormat(@NotNull ClassInfo classInfo) {
    super(classInfo);
    fastTimeIndex = typeInfo.indexOfMethod("fastTime");
  }

  @Override
  public void writeValue(@NotNull IconTarget b, @NotNull HeapSnapshot heap, int objIndex) {
    if (fastTimeIndex == -1) return;
    long fastTime = readFastTime(heap, objIndex);
    // Unlike describe, this appends nothing at all when the field was not found.
    appendValue(b, dateFormat.format(new Date(fastTime)));
  }

  @NotNull
  public Date getDate(final @NotNull HeapSnapshot heap, final int objIndex) {
    // With the field missing, every object gets the epoch Date(0), so they all sort as equal.
    return fastTimeIndex == -1 ? new Date(0) : new Date(readFastTime(heap, objIndex));
  }

  private long readFastTime(final @NotNull HeapSnapshot heap,
                            final int objIndex) {
    return heap.readField(objIndex, fastTimeIndex);
  }

  @Override
  public @NotNull Comparable sortKey(@NotNull HeapSnapshot heap, int index) {
    final Date date = getDate(heap, index);
    return date;
  }

  @Override
  @NotNull
  public String describe(@NotNull HeapSnapshot heap, int index) {
    // With the field missing, the description is an empty string.
    return fastTimeIndex == -1 ? ""
        : dateFormat.format(new Date(readFastTime(heap, index)));
  }
}
