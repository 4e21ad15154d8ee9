/*
 * Turns numbers into display strings in US formatting: counts with grouping, byte sizes and counts
 * scaled to units, durations given in milliseconds or microseconds, percentages, and timestamps as
 * dates or relative phrases. All state is static: one DecimalFormat, one NumberFormat and several
 * DateFormat instances are shared by every caller. The methods that touch them directly are
 * synchronized on the class, because those JDK formatters are not thread-safe. When the public
 * fieldPosition is set, those synchronized helpers use the FieldPosition overload and write into a
 * thread-local StringBuffer. Clock patterns (12- or 24-hour) are fixed once, when the class
 * initializes, by calling is24HourClock.
 */
package com.alvero.ak.allocation;

import com.alvero.ThreadLocalBuffers;
import com.alvero.ak.al.timeline.MeasureUnit;
import com.alvero.ak.chart.KeyValue;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ValueFormatter2 {

  private ValueFormatter2() {
  }

  @NotNull
  public static String formatCountOrNa(long count) {
    // Negative counts act as a "no value" marker here and print as n/a instead of a signed number.
    return count >= 0 ? formatCount(count) : "n/a";
  }

  @NotNull
  public static String stringOrNa(@Nullable String string) {
    //noinspection ReturnOfNull
    return StringUtils.orDefault(string, "n/a");
  }

  /**
   * Only the name points to seconds: the argument is milliseconds, and the output runs down to
   * whole seconds, as in "1h 5m 3s".
   */
  @NotNull
  public static String formatSeconds(long millis) {
    //noinspection ReturnOfNull
    return formatDuration(millis, DurationUnit.SECONDS);
  }

  @NotNull
  private static final DecimalFormat decimalFormat = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.US));
  @NotNull
  private static final NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);

  /**
   * When set, formatting writes into a buffer using this position.
   *
   * @see java.text.Format#format(Object, StringBuffer, FieldPosition)
   */
  @Nullable
  public static FieldPosition fieldPosition;

  /**
   * HOURS or MINUTES selects the clock without seconds ("HH:mm" or "hh:mm a"). Any other unit adds
   * seconds.
   */
  @NotNull
  public static String formatClock(long millis, DurationUnit untilUnit) {
    //noinspection ReturnOfNull
    return formatWith(untilUnit == DurationUnit.HOURS || untilUnit == DurationUnit.MINUTES ? timeFormat : timeWithSecondsFormat, millis);
  }

  /**
   * Breaks millis into days, hours, minutes and seconds, and stops at untilUnit. Example:
   * 90,061,000 ms gives totalSeconds 90,061, which is 1 day, 1 hour, 1 minute and 1 second, so
   * SECONDS prints "1d 1h 1m 1s". Larger parts are printed once any higher part is non-zero, so
   * zero-valued middle parts still appear, as in "1d 0h 5m".
   */
  @NotNull
  public static String formatDuration(long millis, @NotNull DurationUnit untilUnit) {
    if (millis < 0) {
      return "n/a";
    }

    long totalSeconds = millis / 1000;
    long totalDays = totalSeconds / (24 * 60 * 60);
    // Despite its name, totalHours holds the seconds left after whole days. Likewise totalMinutes
    // holds the seconds left after whole hours.
    long totalHours = totalSeconds - (totalDays * 3600 * 24);
    long hours = totalHours / 3600;
    long totalMinutes = totalHours - hours * 3600;
    long minutes = totalMinutes / 60;
    long seconds = totalMinutes - minutes * 60;

    // A thread-local builder avoids an allocation per call and needs no class lock, so this method
    // is not synchronized.
    StringBuilder builder = ThreadLocalBuffers.getBuilder();
    if (totalDays != 0) {
      builder.append(totalDays);
      builder.append('d');
    }
    if (hours != 0 || totalDays != 0) {
      StringUtils.appendSeparator(builder, ' ');
      builder.append(hours);
      builder.append('h');
    }

    // With HOURS nothing below hours is printed. A duration under one hour therefore adds no parts
    // here.
    if (untilUnit != DurationUnit.HOURS) {
      if (minutes != 0 || hours != 0 || totalDays != 0) {
        StringUtils.appendSeparator(builder, ' ');
        builder.append(minutes);
        builder.append('m');
      }

      if (untilUnit == DurationUnit.SECONDS) {
        // The length check makes a zero duration print "0s" instead of an empty string.
        if (seconds > 0 || builder.length() == 0) {
          StringUtils.appendSeparator(builder, ' ');
          builder.append(seconds);
          builder.append('s');
        }
      } else if (untilUnit == DurationUnit.MILLIS) {
        // Once a larger part is present, seconds are printed even when zero, so 60,000 ms with
        // MILLIS gives "1m 0s". Trailing milliseconds appear only when non-zero or when nothing
        // else was printed: 1,500 gives "1s 500ms", and 0 gives "0ms".
        if (seconds > 0 || builder.length() > 0) {
          StringUtils.appendSeparator(builder, ' ');
          builder.append(seconds);
          builder.append('s');
        }
        long millis1 = millis % 1000;
        if (millis1 > 0 || builder.length() == 0) {
          StringUtils.appendSeparator(builder, ' ');
          builder.append(millis1);
          builder.append("ms");
        }
      }
    }

    //noinspection ReturnOfNull
    return builder.toString();
  }

  @NotNull
  public static String formatMicros(long micros) {
    if (micros < 0) {
      return "n/a";
    }
    //noinspection ReturnOfNull
    return formatCount(micros) + "µs";
  }

  @NotNull
  public static synchronized String formatMicrosAdaptive(long micros) {
    if (micros < 0) {
      return "n/a";
    } else if (micros < 1000) {
      return "0µs";
    } else if (micros < 1000000) {
      long millis = micros / 1000;
      if (fieldPosition == null) {
        //noinspection ReturnOfNull
        return integerFormat.format(millis) + "µs";
      } else {
        StringBuffer buffer = ThreadLocalBuffers.getBuffer();
        integerFormat.format(millis, buffer, fieldPosition);
        buffer.append("µs");
        //noinspection ReturnOfNull
        return buffer.toString();
      }
    } else {
      long millis = micros / 1000000;
      //noinspection ReturnOfNull
      return formatDuration(millis, DurationUnit.MILLIS);
    }
  }

  /**
   * Prints whole seconds plus a fixed three-digit fraction: 61,234 ms gives "61.234s". The seconds
   * part is not grouped.
   */
  @NotNull
  public static String formatSecondsDecimal(long millis) {
    //noinspection ReturnOfNull
    return (millis / 1000) + formatMillisFraction(millis) + "s";
  }

  /**
   * Like formatDuration, but always prints seconds with a millisecond fraction and groups each
   * part with integerFormat. Example: 3,723,005 ms gives "1h 2m 3.005s". Negative input reaches
   * formatMillisFraction, which reports a violation.
   */
  @NotNull
  public static String formatLongDuration(long millis) {
    long totalSeconds = millis / 1000;
    long totalDays = totalSeconds / (24 * 60 * 60);
    long totalHours = totalSeconds - (totalDays * 3600 * 24);
    long hours = totalHours / 3600;
    long totalMinutes = totalHours - hours * 3600;
    long minutes = totalMinutes / 60;
    long seconds = totalMinutes - minutes * 60;

    StringBuilder builder = new StringBuilder();
    if (totalDays != 0) {
      builder.append(formatCount(totalDays));
      builder.append("d ");
    }
    if (hours != 0 || totalDays != 0) {
      builder.append(formatCount(hours));
      builder.append("h ");
    }
    if (minutes != 0 || hours != 0 || totalDays != 0) {
      builder.append(formatCount(minutes));
      builder.append("m ");
    }
    builder.append(formatCount(seconds));
    builder.append(formatMillisFraction(millis));
    builder.append('s');

    //noinspection ReturnOfNull
    return builder.toString();
  }

  /**
   * Picks the unit by thresholds of 1,024. A count of 1 gives "1 byte", and 0 gives "0 bytes". For
   * 1,536 the KB branch scales to 1.5, giving "1.5 KB". For 20,000 the scaled 19.53 is cut to 19,
   * giving "19 KB". The GB branch divides without scaleValue, so it always keeps one decimal, as
   * in "1.5 GB".
   */
  @NotNull
  public static String formatBytes(long count) {
    if (count < 0) {
      return "n/a";
    }
    else if (count == 1) {
      return "1 byte";
    } else {
      // k * k * k is 1,073,741,824, which still fits in an int, so the thresholds do not overflow.
      int k = 1024;
      if (count < k) {
        //noinspection ReturnOfNull
        return formatScaled(count, " bytes");
      } else if (count < k * k) {
        //noinspection ReturnOfNull
        return formatScaled(scaleValue(count, 1024), " KB");
      } else if (count < k * k * k) {
        //noinspection ReturnOfNull
        return formatScaled(scaleValue(count, 1024 * 1024), " MB");
      } else {
        //noinspection ReturnOfNull
        return formatScaled(((double) count) / k / k / k, " GB");
      }
    }
  }

  @NotNull
  public static String formatMegabytes(long bytes) {
    if (bytes < 0) {
      return "n/a";
    } else {
      //noinspection ReturnOfNull
      return formatCount(bytes / 1048576) + " MB";
    }
  }

  /**
   * Values above 10 lose their fraction, so "###.#" shows a decimal only for small amounts. For
   * example, 9.7 stays 9.7 but 25.4 becomes 25.
   */
  private static double scaleValue(long value, int scale) {
    double scaledValue = ((double) value) / scale;
    if (scaledValue > 10) {
      // cut fraction part
      scaledValue = (int) scaledValue;
    }
    return scaledValue;
  }

  /**
   * The only user of decimalFormat. The class lock covers both the shared format and the
   * fieldPosition read.
   */
  private static synchronized String formatScaled(double scaledAmount, @NotNull String unit) {
    if (fieldPosition == null) {
      //noinspection ReturnOfNull
      return decimalFormat.format(scaledAmount) + unit;
    } else {
      StringBuffer buffer = ThreadLocalBuffers.getBuffer();
      decimalFormat.format(scaledAmount, buffer, fieldPosition);
      buffer.append(unit);
      return buffer.toString();
    }
  }

  /**
   * Decimal scaling by 1,000. For example, 999 gives "999", 1,500 gives "1.5 K", and 25,400 gives
   * "25 K". There is no unit above M, so 5,000,000,000 gives "5000 M".
   */
  @NotNull
  public static String formatCountScaled(long count) {
    if (count < 0) {
      return "n/a";
    } else if (count < 1000) {
      //noinspection ReturnOfNull
      return formatCount(count);
    } else {
      if (count < 1000000) {
        //noinspection ReturnOfNull
        return formatScaled(scaleValue(count, 1000), " K");
      } else {
        //noinspection ReturnOfNull
        return formatScaled(scaleValue(count, 1000000), " M");
      }
    }
  }

  /**
   * Positive sizes under 1 MiB print as a plain grouped number with no unit. Zero, negatives and
   * anything from 1 MiB up go through formatBytes, giving "0 bytes", "n/a" or an MB/GB string.
   */
  @NotNull
  public static String formatSizeAdaptive(long bytes) {
    if (bytes > 0 && bytes < 1048576) {
      //noinspection ReturnOfNull
      return formatCount(bytes);
    } else {
      //noinspection ReturnOfNull
      return formatBytes(bytes);
    }
  }

  /**
   * Integer arithmetic truncates, so 1 of 3 gives "33%" and 2 of 3 gives "66%". A zero total gives
   * "0%" instead of dividing by zero.
   */
  @NotNull
  public static String formatPercent(long count, long totalCount, boolean explicitSpace) {
    if (totalCount == 0) {
      //noinspection ReturnOfNull
      return formatPercentValue(0, explicitSpace);
    }
    //noinspection ReturnOfNull
    return formatPercentValue(100 * count / totalCount, explicitSpace);
  }

  @NotNull
  private static String formatPercentValue(long percent, boolean explicitSpace) {
    StringBuilder buffer = new StringBuilder();
    buffer.append(formatCount(percent));
    if (explicitSpace) {
      buffer.append(" %");
    } else {
      buffer.append('%');
    }
    //noinspection ReturnOfNull
    return buffer.toString();
  }


  @NotNull
  public static String formatByKind(long count, @NotNull MeasureUnit measureUnit) {
    // When the system property yjp.accept.invalid.values is true, a negative value is shown raw,
    // as in "-5 (invalid)". Without it, the violation is reported and formatting continues with
    // the negative value.
    if (count < 0 && Boolean.getBoolean("yjp.accept.invalid.values")) {
      //noinspection ReturnOfNull
      return count + " (invalid)";
    }
    if (count < 0) {
      Checks.reportViolation();
    }

    switch (measureUnit) {
      case ABSOLUTE: {
        //noinspection ReturnOfNull
        return formatCount(count);
      }
      case ABSOLUTE_PER_SEC: {
        //noinspection ReturnOfNull
        return formatCount(count) + "/s";
      }
      case ABSOLUTE_SCALABLE: {
        //noinspection ReturnOfNull
        return formatCountScaled(count);
      }
      case ABSOLUTE_SCALABLE_PER_SEC: {
        //noinspection ReturnOfNull
        return formatCountScaled(count) + "/s";
      }
      case PERCENT: {
        //noinspection ReturnOfNull
        return formatPercentValue(count, false);
      }
      case BYTE: {
        //noinspection ReturnOfNull
        return formatBytes(count);
      }
      case BYTES_PER_SEC: {
        //noinspection ReturnOfNull
        return formatBytes(count) + "/s";
      }
      // Whole seconds use SECONDS, so 5,000 gives "5s". Any leftover milliseconds switch to
      // MILLIS, so 5,250 gives "5s 250ms".
      case MS: {
        //noinspection ReturnOfNull
        return formatDuration(count, (count % 1000) == 0 ? DurationUnit.SECONDS : DurationUnit.MILLIS);
      }
      case MKS: {
        //noinspection ReturnOfNull
        return formatMicros(count);
      }
      default: {
        // Units outside this list, such as any unit with no case here, end in an exception that
        // carries the unit.
        throw new UnsupportedOsException(measureUnit);
      }
    }
  }

  /**
   * The labels' key is the singular form and value is the plural form. The singular is chosen only
   * for a count of exactly 1, and the per-second variants always use the plural. Only the four
   * ABSOLUTE units are accepted.
   */
  public static String formatWithUnit(long count, @NotNull MeasureUnit measureUnit, @NotNull KeyValue unitLabels) {
    if (count < 0) {
      Checks.reportViolation();
    }
    switch (measureUnit) {
      case ABSOLUTE: {
        return formatCount(count) + " " + (count == 1 ? unitLabels.key : unitLabels.value);
      }
      case ABSOLUTE_PER_SEC: {
        return formatCount(count) + " " + unitLabels.value + "/s";
      }
      case ABSOLUTE_SCALABLE: {
        return formatCountScaled(count) + " " + (count == 1 ? unitLabels.key : unitLabels.value);
      }
      case ABSOLUTE_SCALABLE_PER_SEC: {
        return formatCountScaled(count) + " " + unitLabels.value + "/s";
      }
      default: {
        throw new UnsupportedOsException(measureUnit);
      }
    }
  }

  @NotNull
  private static DateFormat createWeekdayTimeFormat() {
    // "E" is the abbreviated weekday name in US English. This pattern, like the other clock
    // patterns below, is chosen once when the class initializes, so later changes to the clock
    // properties have no effect on it.
    String pattern = is24HourClock() ? "E HH:mm" : "E hh:mm a";
    return new SimpleDateFormat(pattern, Locale.US);
  }

  @NotNull
  private static final DateFormat weekdayTimeFormat = createWeekdayTimeFormat();

  /**
   * Uses the US LONG date style, even though the field name says short.
   */
  public static final DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);

  @NotNull
  private static final DateFormat mediumDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);

  @NotNull
  private static final DateFormat longDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);

  @NotNull
  private static DateFormat createDateTimeFormat() {
    String pattern = is24HourClock() ? "MMMM d, yyyy HH:mm:ss" : "MMMM d, yyyy hh:mm:ss a";
    return new SimpleDateFormat(pattern, Locale.US);
  }

  @NotNull
  private static final DateFormat dateTimeFormat = createDateTimeFormat();

  @NotNull
  private static DateFormat createTimeWithSecondsFormat() {
    String pattern = is24HourClock() ? "HH:mm:ss" : "hh:mm:ss a";
    return new SimpleDateFormat(pattern, Locale.US);
  }

  @NotNull
  private static final DateFormat timeWithSecondsFormat = createTimeWithSecondsFormat();

  @NotNull
  private static DateFormat createTimeFormat() {
    String pattern = is24HourClock() ? "HH:mm" : "hh:mm a";
    return new SimpleDateFormat(pattern, Locale.US);
  }

  @NotNull
  private static final DateFormat timeFormat = createTimeFormat();

  @NotNull
  private static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  @NotNull
  private static DateFormat createIsoDateTimeFormat() {
    String pattern = is24HourClock() ? "yyyy-MM-dd — HH:mm" : "yyyy-MM-dd — hh:mm a";
    return new SimpleDateFormat(pattern, Locale.US);
  }

  @NotNull
  private static final DateFormat isoDateTimeFormat = createIsoDateTimeFormat();

  /**
   * Sets the time of day to midnight in the default time zone while keeping today's date.
   */
  private static long startOfToday() {
    Calendar calendar = Calendar.getInstance(Locale.US);
    calendar.set(calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    return calendar.getTimeInMillis();
  }


  private static long startOfYesterday() {
    Calendar calendar = Calendar.getInstance(Locale.US);
    calendar.set(calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    // Calendar.add rolls across month and year boundaries, so the first of a month maps to the
    // last day of the month before.
    calendar.add(Calendar.DATE, -1);

    return calendar.getTimeInMillis();
  }

  /**
   * Times within the 24 hours after midnight today show only the clock. Earlier times after the
   * start of six days before today show weekday and clock. Anything older, or more than a day
   * ahead, shows a medium date such as "Mar 5, 2021".
   */
  @NotNull
  public static String formatRelativeDate(long endTime) {
    long today = startOfToday();
    long weekAgo = today - 6 * 24 * 3600 * 1000L;
    if ((today < endTime) && (endTime - today) < (24 * 3600 * 1000L)) {
      //noinspection ReturnOfNull
      return formatWith(timeFormat, endTime);
    } else if ((weekAgo < endTime) && (endTime - today) < (24 * 3600 * 1000L)) {
      //noinspection ReturnOfNull
      return formatWith(weekdayTimeFormat, endTime);
    } else {
      //noinspection ReturnOfNull
      return formatWith(mediumDateFormat, endTime);
    }
  }

  @Nullable
  public static String formatTimeAgo(long time) {
    // A timestamp in the future has no "ago" phrase, so the method returns null and callers must
    // handle that.
    long difference = System.currentTimeMillis() - time;
    if (difference < 0){
      return null;
    }
    long seconds = difference / 1000;
    if (seconds < 60) {
      return "less than a minute ago";
    }
    // From here seconds holds minutes, and after the next division it holds hours. For example,
    // 150 minutes becomes 2, giving "2 hours ago".
    seconds /= 60;
    if (seconds == 1) {
      return "1 minute ago";
    }
    if (seconds < 60) {
      return seconds + " minutes ago";
    }
    seconds /= 60;
    if (seconds == 1) {
      return "1 hour ago";
    }
    if (seconds < 6) {
      return seconds + " hours ago";
    }
    // From 6 hours ago onward, calendar days take over from hour counts, so a time earlier today
    // prints "today" even though it is at least 6 hours ago.
    if (time > startOfToday()) {
      return "today";
    }
    if (time > startOfYesterday()) {
      return "yesterday";
    }
    // Rounds hours up to whole days: 50 hours gives 2 + 1 = 3, so "3 days ago", while exactly 48
    // hours gives 2.
    long days = (seconds / 24) + (((seconds % 24) == 0) ? 0 : 1);
    if (days == 1) {
      return "1 day ago";
    }
    return days + " days ago";
  }

  public static boolean use24HourFormat() { return is24HourClock(); }

  /**
   * The system property yk.formatTime24h wins over yk.formatTime12h. With neither set, the
   * default-locale time pattern decides: a pattern with 'H' (the 0–23 hour letter) means a 24-hour
   * clock. A format that is not a SimpleDateFormat counts as 12-hour.
   */
  public static boolean is24HourClock() {
    if (Boolean.getBoolean("yk.formatTime24h")) {
      return true;
    }
    if (Boolean.getBoolean("yk.formatTime12h")) {
      return false;
    }
    DateFormat timeInstance = DateFormat.getTimeInstance();
    if (timeInstance instanceof SimpleDateFormat) {
      final String pattern = ((SimpleDateFormat) timeInstance).toPattern();
      return pattern != null && pattern.contains("H");
    }
    return false;
  }

  @NotNull
  public static String formatDateTime(long millis) {
    //noinspection ReturnOfNull
    return formatWith(dateTimeFormat, millis);
  }

  @NotNull
  public static String formatLongDate(long millis) {
    //noinspection ReturnOfNull
    return formatWith(longDateFormat, millis);
  }

  @NotNull
  public static String formatIsoDateTime(long millis) {
    //noinspection ReturnOfNull
    return formatWith(isoDateTimeFormat, millis);
  }

  @NotNull
  public static String formatIsoDate(long millis) {
    //noinspection ReturnOfNull
    return formatWith(isoDateFormat, millis);
  }

  /**
   * Always three digits after the point: 5 gives ".005", 45 gives ".045", 345 gives ".345".
   * Callers pass non-negative values, and a negative one is reported through Checks.
   */
  public static String formatMillisFraction(long millis) {
    if (millis < 0) {
      Checks.reportViolation();
    }

    StringBuilder builder = new StringBuilder();
    int millisRemainder = (int) (millis % 1000L);
    if (millisRemainder == 0) {
      builder.append(".000");
    } else if (millisRemainder < 10) {
      builder.append(".00");
      builder.append(millisRemainder);
    } else if (millisRemainder < 100) {
      builder.append(".0");
      builder.append(millisRemainder);
    } else {
      builder.append('.');
      builder.append(millisRemainder);
    }
    return builder.toString();
  }

  public static String formatTenths(long micros) {
    if (micros < 0) {
      Checks.reportViolation();
    }
    // Picks the tenth-of-a-millisecond digit: 12,345 µs gives 123 after dividing by 100, then 3
    // after the modulus, so ".3".
    return "." + ((int) ((micros / 100) % 10));
  }

  public static String formatLastDigit(long micros) {
    if (micros < 0) {
      Checks.reportViolation();
    }
    // Picks the last decimal digit: 12,345 gives ".5".
    return "." + ((int) (micros % 10));
  }

  /**
   * @param clamp - avoid showing 100% (or -100%) while count is below totalCount
   */
  public static int computeRatioPercent(long count, long totalCount, boolean clamp) {
    // A non-positive total has no meaningful ratio and throws instead of returning a value.
    if (totalCount <= 0) {
      throw new UnsupportedOsException(totalCount);
    }
    // The ratio is taken as an absolute value and the sign is restored afterwards. This way a
    // negative count rounds the same way as the matching positive one.
    double ratio = Math.abs(((double) count) / totalCount);
    int percent = MathUtils.round(ratio * 100);
    if (count < 0) {
      percent = -percent;
    }
    if (clamp) {
      // If 999 of 1,000 rounds to 100, clamping gives 99, so 100% appears only when count reaches
      // totalCount.
      if (percent == 100 && count < totalCount) {
        percent = 99;
      } else if (percent == -100 && (-count < totalCount)) {
        percent = -99;
      }
    }
    return percent;
  }

  @NotNull
  private static synchronized String formatWith(DateFormat format, long millis) {
    Date date = ThreadLocalBuffers.getDate();
    date.setTime(millis);
    if (fieldPosition == null) {
      //noinspection ReturnOfNull
      return format.format(date);
    } else {
      StringBuffer buffer = ThreadLocalBuffers.getBuffer();
      format.format(date, buffer, fieldPosition);
      //noinspection ReturnOfNull
      return buffer.toString();
    }
  }

  @NotNull
  public static String formatCount(long count) {
    //noinspection ReturnOfNull
    return formatCountSigned(count, false);
  }

  /**
   * The plus sign is added only when signed is true and count is positive. Zero and negatives
   * print unchanged, and negatives already get '-' from the format. With US grouping, 1,234,567
   * signed prints "+1,234,567".
   */
  @NotNull
  public static synchronized String formatCountSigned(long count, boolean signed) {
    if (fieldPosition == null) {
      //noinspection ReturnOfNull
      return signed && count > 0 ? ('+' + integerFormat.format(count)) : integerFormat.format(count);
    } else {
      StringBuffer buffer = ThreadLocalBuffers.getBuffer();
      if (signed && count > 0) {
        buffer.append('+');
      }
      integerFormat.format(count, buffer, fieldPosition);
      //noinspection ReturnOfNull
      return buffer.toString();
    }
  }

  /**
   * The plural is formed by adding "s", so 2 with "file" gives "2 files", and 0 also takes the
   * plural.
   */
  @NotNull
  public static String formatCountWithUnit(long count, @NotNull String singleUnit) {
    //noinspection ReturnOfNull
    return formatCount(count) + " " + (count == 1 ? singleUnit : singleUnit + "s");
  }

  /**
   * Only a count of exactly 1 takes the singular label. Zero and negatives use the plural.
   */
  @NotNull
  public static String formatCountWithPlural(long count, @NotNull String singular, @NotNull String plural) {
    //noinspection ReturnOfNull
    return formatCount(count) + " " + (count == 1 ? singular : plural);
  }
}
