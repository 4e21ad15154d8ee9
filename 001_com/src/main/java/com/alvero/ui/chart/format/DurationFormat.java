/*
 * Renders a nanosecond duration as descending units from days down to nanoseconds, with at most
 * maxUnits units.
 */
package com.alvero.ui.chart.format;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;

public final class DurationFormat implements ValueFormatter {
  /**
   * Every unit is expressed in nanoseconds.
   */
  public static final long NANO_UNIT = 1;
  public static final long MICRO_UNIT = 1000 * NANO_UNIT;
  public static final long MILLI_UNIT = 1000 * MICRO_UNIT;
  public static final long SECOND_UNIT = 1000 * MILLI_UNIT;
  public static final long MINUTE_UNIT = 60 * SECOND_UNIT;
  public static final long HOUR_UNIT = 60 * MINUTE_UNIT;
  public static final long DAY_UNIT = 24 * HOUR_UNIT;

  private int maxUnits = 1;       // always >0

  @NotNull
  public static DurationFormat instance = new DurationFormat();

  public DurationFormat() {
  }

  @NotNull
  public DurationFormat withMaxUnits(int lim) {
    maxUnits = Preconditions2.requirePositive(lim);
    return this;
  }

  /**
   * Fractional nanoseconds are dropped by the cast.
   */
  @Override
  @NotNull
  public String format(double nanos) {
    return formatNanos((long)nanos);
  }

  /** accepts only non-negative number; otherwise returns "n/a" */
  public String formatNanos(long nanos) {
    // Units are tried from largest to smallest. Once one has been written, each absent smaller
    // unit down to milliseconds still counts toward maxUnits, so output never skips a gap. With
    // maxUnits 2, 1 day plus 5 minutes gives only the days, while 90 seconds gives the minutes and
    // then the seconds.
    if (nanos < 0)
      return "n/a";
    if (nanos == 0)
      return "0";  // edge case
    int unitCount = 0;
    StringBuilder sb = new StringBuilder();
    long timeInNanos = nanos;
    if (DAY_UNIT <= timeInNanos) {
      ++unitCount;
      long days = timeInNanos / DAY_UNIT;
      timeInNanos = timeInNanos % DAY_UNIT;
      Strings.appendWithSeparator(sb, Long.toString(days), ' ');
      sb.append('d');
    }
    if (unitCount == maxUnits)
      return sb.toString();
    if (HOUR_UNIT <= timeInNanos) {
      ++unitCount;
      long hours = timeInNanos / HOUR_UNIT;
      timeInNanos = timeInNanos % HOUR_UNIT;
      Strings.appendWithSeparator(sb, Long.toString(hours), ' ');
      sb.append('h');
    } else if (unitCount > 0)
      ++unitCount;
    if (unitCount == maxUnits)
      return sb.toString();
    if (MINUTE_UNIT <= timeInNanos) {
      ++unitCount;
      long minutes = timeInNanos / MINUTE_UNIT;
      timeInNanos = timeInNanos % MINUTE_UNIT;
      Strings.appendWithSeparator(sb, Long.toString(minutes), ' ');
      sb.append('m');
    } else if (unitCount > 0)
      ++unitCount;
    if (unitCount == maxUnits)
      return sb.toString();
    if (SECOND_UNIT <= timeInNanos) {
      ++unitCount;
      long seconds = timeInNanos / SECOND_UNIT;
      timeInNanos = timeInNanos % SECOND_UNIT;
      Strings.appendWithSeparator(sb, Long.toString(seconds), ' ');
      sb.append('s');
    } else if (unitCount > 0)
      ++unitCount;
    if (unitCount == maxUnits)
      return sb.toString();
    if (MILLI_UNIT <= timeInNanos) {
      ++unitCount;
      long millis = timeInNanos / MILLI_UNIT;
      timeInNanos = timeInNanos % MILLI_UNIT;
      Strings.appendWithSeparator(sb, Long.toString(millis), ' ');
      sb.append("ms");
    } else if (unitCount > 0)
      ++unitCount;
    if (unitCount == maxUnits)
      return sb.toString();
    // A missing microsecond part does not count toward the limit.
    if (MICRO_UNIT <= timeInNanos) {
      ++unitCount;
      long micros = timeInNanos / MICRO_UNIT;
      timeInNanos = timeInNanos % MICRO_UNIT;
      Strings.appendWithSeparator(sb, Long.toString(micros), ' ');
      sb.append("\u00b5s");
    }
    if (unitCount == maxUnits)
      return sb.toString();
    // The remaining nanoseconds are written only when non-zero.
    if (timeInNanos > 0) {
      Strings.appendWithSeparator(sb, Long.toString(timeInNanos), ' ');
      sb.append("ns");
    }
    return sb.toString();
  }
}
