/*
 * Static helpers that turn counts, byte sizes, durations, percentages and timestamps into
 * US-formatted display strings. Most of them give "n/a" for negative input. Several public methods
 * are plain aliases that forward to one implementation. The shared java.text format objects are
 * not thread-safe, so each use of them goes through one of three synchronized methods
 * (formatWithSuffix, formatDate, formatSignedNumber), which all lock on the class. When the public
 * fieldPosition is set, those methods write through the FieldPosition-taking format overload into
 * a thread-local buffer. Otherwise they return the plain formatted string.
 */
package com.alvero.ae.statistics;

import com.alvero.ae.aq.chart.LabelPair;
import com.alvero.ae.aq.timeline.Unit;
import com.alvero.InstantUtils;
import com.alvero.ThreadLocalBuffers;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeLabels {

  private TimeLabels() {
  }

  /**
   * US symbols keep '.' as the decimal point whatever the default locale is. The pattern shows at
   * most one fraction digit, so 1.5 prints "1.5" and 3.0 prints "3".
   */
  @NotNull
  private static final DecimalFormat decimalFormat
      = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.US));

  /**
   * Integer formatter with US grouping, so 1234567 prints "1,234,567". Every count, percent and
   * duration part goes through it.
   */
  @NotNull
  private static final NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);

  /**
   * Optional hook shared by every caller. When set, each synchronized formatter passes it to
   * DateFormat or NumberFormat, which record a field's start and end index in it.
   */
  @Nullable2
  public static FieldPosition fieldPosition;

  @NotNull
  public static String pluralize(long count, @NotNull String noun) {
    return Strings.pluralize(count, noun);
  }

  @NotNull
  public static String formatValueOrNa(long val) {
    // Zero counts as a valid value and prints "0"; only values below zero print "n/a".
    return val >= 0 ? formatCount(val) : "n/a";
  }

  @NotNull
  public static String naIfNull(@Nullable2 String s) {
    return Strings.defaultIfNull(s, "n/a");
  }
  @NotNull
  public static String orNA(@Nullable2 String s) {
    return naIfNull(s);
  }


  @NotNull
  public static String formatDurationSeconds(long ms) {
    return formatDuration(ms, TimeUnitChoice.SECONDS);
  }

  @NotNull
  public static String formatClock(final long timeMillis, final TimeUnitChoice maxTimeUnit) {
    // Seconds are dropped only when the coarsest unit asked for is HOURS or MINUTES. Both clock
    // formats are fixed to a 12- or 24-hour form when the class loads.
    final boolean includeSeconds = maxTimeUnit != TimeUnitChoice.HOURS && maxTimeUnit != TimeUnitChoice.MINUTES;
    return formatDate(includeSeconds ? clockSecondsFormat : clockFormat, timeMillis);
  }

  @NotNull
  public static String formatClockTime(final long timeMillis, final TimeUnitChoice maxTimeUnit) { return formatClock(timeMillis, maxTimeUnit); }

  @NotNull
  public static String formatUptime(long ms, @NotNull final TimeUnitChoice timeUnitChoice) { return formatDuration(ms, timeUnitChoice); }

  @NotNull
  public static String formatDuration(long ms, @NotNull final TimeUnitChoice timeUnitChoice) {
    if (ms < 0) return "n/a";

    // Sub-second milliseconds are discarded here, and only the MILLIS branch reads them back
    // through ms % 1000. For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
    final long secs = ms / 1000;

    final long days = secs / (60 * 60 * 24);
    long rest = secs - days * (60 * 60 * 24);

    final long hours = rest / (60 * 60);
    rest = rest - hours * (60 * 60);

    final long minutes = rest / 60;
    rest = rest - minutes * 60;

    final long seconds = rest;

    final StringBuilder sb = ThreadLocalBuffers.getStringBuilder();

    if (days != 0)
      sb.append(days).append('d');

    // A zero component still shows once a larger one is present, so 3600000 ms with SECONDS prints
    // "1h 0m" followed by no seconds part.
    if (hours != 0 || days != 0) {
      Strings.appendSeparator(sb, ' ');
      sb.append(hours).append('h');
    }

    // With HOURS, minutes and seconds are never appended, so under one hour nothing is appended at
    // all.
    if (timeUnitChoice != TimeUnitChoice.HOURS) {
      if (minutes != 0 || hours != 0 || days != 0) {
        Strings.appendSeparator(sb, ' ');
        sb.append(minutes).append('m');
      }

      if (timeUnitChoice == TimeUnitChoice.SECONDS) {
        // Seconds appear when nonzero or when nothing came before, so 0 ms with SECONDS yields
        // "0s".
        if (seconds > 0 || sb.length() == 0) {
          Strings.appendSeparator(sb, ' ');
          sb.append(seconds).append('s');
        }
      } else if (timeUnitChoice == TimeUnitChoice.MILLIS) {
        // Here seconds also show as "0s" after a larger part, and milliseconds show when nonzero
        // or when nothing else was written. For example, 60500 ms gives "1m", "0s", "500ms", and 0
        // ms gives only "0ms".
        if (seconds > 0 || sb.length() > 0) {
          Strings.appendSeparator(sb, ' ');
          sb.append(seconds).append('s');
        }
        final long millis = ms % 1000;
        if (millis > 0 || sb.length() == 0) {
          Strings.appendSeparator(sb, ' ');
          sb.append(millis).append("ms");
        }
      }
    }

    return sb.toString();
  }

  @NotNull
  public static String formatMicros(long micros) {
    return micros < 0 ? "n/a" : formatCount(micros) + "\u00B5s";
  }

  @NotNull
  public static String formatMicrosAuto(long nanos) {
    // Below one microsecond the result is "0µs". Below one millisecond the nanoseconds are
    // truncated to microseconds. Anything larger is converted to milliseconds and shown as a
    // millisecond-level duration.
    if (nanos < 0)
      return "n/a";
    else if (nanos < 1000)
      return "0\u00B5s";
    else if (nanos < 1000000)
      return formatMicros(nanos / 1000);
    else
      return formatDuration(InstantUtils.nanosToMillis(nanos), TimeUnitChoice.MILLIS);
  }

  @NotNull
  public static String formatSecondsPrecise(long ms) {
    // 1234 ms gives "1" + ".234" + "s" = "1.234s".
    return ms / 1000 + formatMillisFraction(ms) + "s";
  }

  /**
   * Unlike formatDuration, the seconds part is always printed with a three-digit fraction, and
   * each part uses grouped integer formatting. For example, 3723045 ms gives "1h 2m 3.045s".
   */
  @NotNull
  public static String formatDurationPrecise(long ms) {
    final long secs = ms / 1000;

    final long days = secs / (60 * 60 * 24);
    long rest = secs - days * (60 * 60 * 24);

    final long hours = rest / (60 * 60);
    rest = rest - hours * (60 * 60);

    final long minutes = rest / 60;
    rest = rest - minutes * 60;

    final long seconds = rest;

    final StringBuilder sb = new StringBuilder();

    if (days != 0)
      sb.append(formatCount(days)).append("d ");

    if (hours != 0 || days != 0)
      sb.append(formatCount(hours)).append("h ");

    if (minutes != 0 || hours != 0 || days != 0)
      sb.append(formatCount(minutes)).append("m ");

    sb.append(formatCount(seconds)).append(formatMillisFraction(ms)).append("s");

    return sb.toString();
  }

  @NotNull
  public static String formatBytes(long bytes) {
    if (bytes < 0)
      return "n/a";

    if (bytes == 1)
      return "1 byte";

    // Below 1 KB the count goes through the one-decimal pattern, so 500 prints "500 bytes".
    // Exactly 1 is handled above to get the singular.
    if (bytes < 1024)
      return formatWithSuffix(bytes, " bytes");

    if (bytes < 1024 * 1024)
      return formatWithSuffix(divideForDisplay(bytes, 1024), " KB");

    if (bytes < 1024 * 1024 * 1024)
      return formatWithSuffix(divideForDisplay(bytes, 1024 * 1024), " MB");

    // GB values keep their fraction even above 10, unlike KB and MB. The int products above stay
    // within range because 1024^3 fits in an int.
    return formatWithSuffix(((double) bytes) / 1024 / 1024 / 1024, " GB");
  }

  @NotNull
  public static String formatMegabytes(long bytes) {
    return bytes < 0 ? "n/a" : formatCount(bytes / 1024 / 1024) + " MB";
  }

  /**
   * Above 10 the fraction is cut off, so 15872 / 1024 = 15.5 is shown as 15. Smaller results keep
   * one decimal through the pattern, so 1536 / 1024 = 1.5 stays 1.5.
   */
  private static double divideForDisplay(long value, double divisor) {
    final double result = value / divisor;

    return result > 10 ? (int) result : result;
  }

  /**
   * Synchronized because decimalFormat is shared. The suffix is appended after formatting, so any
   * field indices recorded in fieldPosition cover only the number.
   */
  private static synchronized String formatWithSuffix(double value, @NotNull final String suffix) {
    final FieldPosition fp = fieldPosition;
    if (fp == null) {
      return decimalFormat.format(value) + suffix;
    }
    final StringBuffer sb = ThreadLocalBuffers.getStringBuffer();
    decimalFormat.format(value, sb, fp);
    sb.append(suffix);
    return sb.toString();
  }

  @NotNull
  public static String formatCountScaled(long x) {
    if (x < 0)
      return "n/a";

    if (x < 1000)
      return formatCount(x);

    // For example, 1500 gives 1.5, shown as "1.5 K", and 123456 gives 123.456, truncated to "123
    // K". Everything from a million up uses the M branch with the same truncation.
    if (x < 1000 * 1000)
      return formatWithSuffix(divideForDisplay(x, 1000), " K");

    return formatWithSuffix(divideForDisplay(x, 1000 * 1000), " M");
  }

  @NotNull
  public static String formatSizeAuto(long bytes) {
    // Sizes from 1 byte up to just under 1 MB print as a plain grouped count, so 2048 gives
    // "2,048". Zero and negative values go to formatBytes, giving "0 bytes" and "n/a".
    if (bytes > 0 && bytes < 1024 * 1024)
      return formatCount(bytes);
    else
      return formatBytes(bytes);
  }
  @NotNull
  public static String formatSize(long bytes) {
    return formatSizeAuto(bytes);
  }


  /**
   * Returns formatted percentage, like "64%" or "64 %".
   * If the denominator is zero, returns zero percent.
   *
   * @param portion portion of integer counter
   * @param denominator total value of integer counter
   * @param formatSpacedPercent whether to put a space before the percent sign
   * @return formatted percentage
   */
  @NotNull
  public static String formatPercent(long portion, long denominator, boolean formatSpacedPercent) {
    if (denominator == 0)
      return formatPercentValue(0, formatSpacedPercent);
    // Integer division truncates, so 1 of 3 gives 33 and 2 of 3 gives 66.
    final long percent = portion * 100 / denominator;
    return formatPercentValue(percent, formatSpacedPercent);
  }

  @NotNull
  private static String formatPercentValue(long percent, boolean formatSpacedPercent) {
    final StringBuilder sb = new StringBuilder();
    sb.append(formatCount(percent));
    if (formatSpacedPercent)
      sb.append(" %");
    else
      sb.append('%');
    return sb.toString();
  }

  @NotNull
  public static String formatValue(long value, @NotNull Unit unit) {
    // Negative values pass through only when the boolean system property named here is set;
    // otherwise they go to the non-negative check.
    if (value < 0 && Boolean.getBoolean("yjp.accept.invalid.values")) {
      return value + " (invalid)";
    }
    Preconditions2.requireNonNegative(value);
    switch (unit) {
      case PERCENT:
        return formatPercentValue(value, false);
      case BYTE:
        return formatBytes(value);
      case MS:
        // Whole seconds use second granularity and anything else keeps milliseconds, so 2000
        // prints "2s" and 2500 prints "2s 500ms".
        return formatDuration(value, value % 1000 == 0 ? TimeUnitChoice.SECONDS : TimeUnitChoice.MILLIS);
      case MKS:
        return formatMicros(value);
      case ABSOLUTE:
        return formatCount(value);
      case ABSOLUTE_SCALABLE:
        return formatCountScaled(value);
      case ABSOLUTE_PER_SEC:
        return formatCount(value) + "/s";
      case ABSOLUTE_SCALABLE_PER_SEC:
        return formatCountScaled(value) + "/s";
      case BYTES_PER_SEC:
        return formatBytes(value) + "/s";
      default:
        throw new UnexpectedValueException(unit);
    }
  }

  public static String formatValueWithUnit(long value, @NotNull Unit unit, @NotNull LabelPair labelPair) {
    Preconditions2.requireNonNegative(value);
    switch (unit) {
      case ABSOLUTE:
        // The singular label is used only for exactly 1. The per-second cases always take the
        // description label.
        return formatCount(value) + " " + (value == 1 ? labelPair.name : labelPair.description);
      case ABSOLUTE_SCALABLE:
        return formatCountScaled(value) + " " + (value == 1 ? labelPair.name : labelPair.description);
      case ABSOLUTE_PER_SEC:
        return formatCount(value) + " " + labelPair.description + "/s";
      case ABSOLUTE_SCALABLE_PER_SEC:
        return formatCountScaled(value) + " " + labelPair.description + "/s";
      default:
        throw new UnexpectedValueException(unit);
    }
  }

  /**
   * The 12- or 24-hour choice is read once, while the class initializes. Changing the system
   * properties later leaves every time-bearing format here unchanged.
   */
  @NotNull
  private static final DateFormat weekTimeFormat = createWeekTimeFormat();

  @NotNull
  private static DateFormat createWeekTimeFormat() {
    final String pattern = use24HourClock() ? "E HH:mm" : "E hh:mm a";
    return new SimpleDateFormat(pattern, Locale.US);
  }

  @NotNull
  private static final DateFormat shortDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
  @NotNull
  private static final DateFormat longDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
  @NotNull
  public static final DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);

  @NotNull
  private static final DateFormat longDateTimeFormat = createLongDateTimeFormat();

  @NotNull
  private static DateFormat createLongDateTimeFormat() {
    final String pattern = use24HourClock() ? "MMMM d, yyyy HH:mm:ss" : "MMMM d, yyyy hh:mm:ss a";
    return new SimpleDateFormat(pattern, Locale.US);
  }

  @NotNull
  private static final DateFormat clockSecondsFormat = createClockSecondsFormat();

  @NotNull
  private static DateFormat createClockSecondsFormat() {
    final String pattern = use24HourClock() ? "HH:mm:ss" : "hh:mm:ss a";
    return new SimpleDateFormat(pattern, Locale.US);
  }

  @NotNull
  private static final DateFormat clockFormat = createClockFormat();

  @NotNull
  private static DateFormat createClockFormat() {
    final String pattern = use24HourClock() ? "HH:mm" : "hh:mm a";
    return new SimpleDateFormat(pattern, Locale.US);
  }

  @NotNull
  private static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  @NotNull
  private static final DateFormat isoDateTimeFormat = createIsoDateTimeFormat();

  @NotNull
  private static DateFormat createIsoDateTimeFormat() {
    final String pattern = use24HourClock() ? "yyyy-MM-dd \u2014 HH:mm" : "yyyy-MM-dd \u2014 hh:mm a";
    return new SimpleDateFormat(pattern, Locale.US);
  }

  /**
   * Local midnight of the current day in the default time zone. It is the reference for
   * formatRecentDate and for the "today" check in formatTimeAgo.
   */
  private static long startOfToday() {
    final Calendar instance = Calendar.getInstance(Locale.US);
    instance.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    return instance.getTimeInMillis();
  }

  private static long startOfYesterday() {
    final Calendar instance = Calendar.getInstance(Locale.US);
    instance.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    instance.add(Calendar.DAY_OF_MONTH, -1);
    return instance.getTimeInMillis();
  }

  @NotNull
  public static String formatRecentDate(long timestamp) {
    final long today = startOfToday();
    // Midnight six days before today. Together with today it gives a seven-day window in which the
    // weekday name replaces the date.
    final long week = today - 6 * 24 * 60 * 60 * 1000;
    final long day = 1000 * 60 * 60 * 24;
    // Later today shows only the clock time, and the previous six days show weekday and time.
    // Older dates, and any timestamp a day or more after today's midnight, fall to the short date.
    if (today < timestamp && timestamp - today < day) {
      return formatDate(clockFormat, timestamp);
    } else if (week < timestamp && timestamp - today < day) {
      return formatDate(weekTimeFormat, timestamp);
    } else {
      return formatDate(shortDateFormat, timestamp);
    }
  }

  @Nullable2
  public static String formatTimeAgo(long timestamp) {
    final long now = System.currentTimeMillis();
    // Timestamps in the future produce null rather than a phrase.
    if (now < timestamp) {
      return null;
    }
    final long diffMillis = now - timestamp;
    final long diffSeconds = diffMillis / 1000L;
    if (diffSeconds < 60) {
      return "less than a minute ago";
    }
    final long diffMinutes = diffSeconds / 60L;
    if (diffMinutes == 1L) {
      return "1 minute ago";
    }
    if (diffMinutes < 60) {
      return diffMinutes + " minutes ago";
    }
    final long diffHours = diffMinutes / 60L;
    if (diffHours == 1L) {
      return "1 hour ago";
    }
    // From six hours on, the wording switches to calendar days relative to local midnight.
    if (diffHours < 6) {
      return diffHours + " hours ago";
    }

    if (timestamp > startOfToday()) {
      return "today";
    }
    if (timestamp > startOfYesterday()) {
      return "yesterday";
    }
    // Remaining hours round up to a whole day, so 49 hours gives 2 + 1 = 3 days and 48 hours gives
    // 2.
    final long diffDays = (diffHours / 24L) + (diffHours % 24L == 0L ? 0 : 1);
    if (diffDays == 1L) {
      return "1 day ago";
    }
    // more than 1 day
    return diffDays + " days ago";
  }

  /**
   * The 24-hour property is checked first, so it wins when both properties are set.
   */
  public static boolean use24HourClock() {
    if (Boolean.getBoolean("yk.formatTime24h")) return true;
    if (Boolean.getBoolean("yk.formatTime12h")) return false;
    // Otherwise the default locale's time pattern decides: an 'H' (hour 0-23) in it means a
    // 24-hour clock.
    final DateFormat dateFormat = DateFormat.getTimeInstance();
    if (dateFormat instanceof SimpleDateFormat) {
      final String pattern = ((SimpleDateFormat) dateFormat).toPattern();
      return pattern != null && pattern.contains("H");
    }
    // unknown pattern - consider 12-hour clock as default
    return false;
  }

  @NotNull
  public static String formatLongDateTime(final long date) {
    return formatDate(longDateTimeFormat, date);
  }

  @NotNull
  public static String formatTime(final long date) { return formatLongDateTime(date); }

  /** A point in time as a date (the VM start time of the summary). */
  @NotNull
  public static String formatDate(final long date) { return formatLongDateTime(date); }

  @NotNull
  public static String formatTimestamp(final long date) { return formatLongDateTime(date); }

  @NotNull
  public static String formatDateTime(final long date) { return formatLongDateTime(date); }

  @NotNull
  public static String formatLongDate(final long date) {
    return formatDate(longDateFormat, date);
  }

  @NotNull
  public static String formatIsoDateTime(final long date) {
    return formatDate(isoDateTimeFormat, date);
  }

  @NotNull
  public static String formatIsoDate(final long date) {
    return formatDate(isoDateFormat, date);
  }

  /**
   * Pads the milliseconds within the second to three digits, so 5 gives ".005", 45 gives ".045"
   * and 1234 gives ".234".
   */
  public static String formatMillisFraction(final long time) {
    Preconditions2.requireNonNegative(time);
    final StringBuilder result = new StringBuilder();
    final int millis = (int) (time % 1000);
    if (millis == 0) {
      result.append(".000");
    } else if (millis < 10) {
      result.append(".").append("00").append(millis);
    } else if (millis < 100) {
      result.append(".").append("0").append(millis);
    } else {
      result.append('.').append(millis);
    }
    return result.toString();
  }
  public static String secondsFractionThreeDigits(final long time) {
    return formatMillisFraction(time);
  }


  public static String formatTenthsDigit(final long time) {
    Preconditions2.requireNonNegative(time);
    // Takes the hundreds digit of the value, so 1234 gives ".2".
    return "." + (int) (time / 100 % 10);
  }
  public static String secondsFractionOneDigit(final long time) {
    return formatTenthsDigit(time);
  }


  public static String formatHundredthsDigit(final long time) {
    Preconditions2.requireNonNegative(time);
    // Takes the last decimal digit of the value, so 1234 gives ".4".
    return "." + (int) (time % 10);
  }
  public static String tenthsFraction(final long time) {
    return formatHundredthsDigit(time);
  }


  /**
   * Rounds the magnitude of part / total to a whole percent and gives it the sign of part. total
   * must be positive.
   */
  public static int percentOf(long part, long total, boolean limitTo99) {
    if (total <= 0) throw new UnexpectedValueException(total);

    final int percent = Utils.roundToInt(Math.abs(part / (double) total) * 100) * (part < 0 ? -1 : 1);
    if (!limitTo99) return percent;

    // With the limit on, a 100 that came only from rounding becomes 99, so 999 of 1000 (99.9)
    // prints as 99. An exact 1000 of 1000 stays 100.
    if (percent == 100 && part < total) {
      return 99;
    } else if (percent == -100 && -part < total) {
      return -99;
    }
    return percent;
  }

  /**
   * Synchronized because the DateFormat instances are shared and not thread-safe. It holds the
   * same class lock as the number formatters.
   */
  @NotNull
  private static synchronized String formatDate(final DateFormat dateFormat, final long date) {
    final Date buf = ThreadLocalBuffers.getDate();
    buf.setTime(date);
    final FieldPosition fp = fieldPosition;
    if (fp == null) {
      return dateFormat.format(buf);
    }
    final StringBuffer sb = ThreadLocalBuffers.getStringBuffer();
    dateFormat.format(buf, sb, fp);
    return sb.toString();
  }

  @NotNull
  public static String formatCount(long value) {
    return formatSignedNumber(value, false);
  }
  @NotNull
  public static String formatLong(long val) { return formatValueOrNa(val); }

  @NotNull
  public static String countLabel(long value, @NotNull String singularNoun) { return formatCount(value, singularNoun); }

  @NotNull
  public static String formatCount(long value, @NotNull String singularNoun) {
    return formatPlural(value, singularNoun);
  }

  @NotNull
  public static String format(long value) {
    return formatCount(value);
  }

  /** A time in nanoseconds as a duration down to the given unit (the time axis ticks). */
  @NotNull
  public static String format(long nanos, @NotNull TimeUnitChoice unit) {
    return formatDuration(InstantUtils.nanosToMillis(nanos), unit);
  }

  @NotNull
  public static String format(long value, @NotNull String singularNoun) {
    return formatPlural(value, singularNoun);
  }


  /**
   * The '+' goes in before the number, and only for strictly positive values, so zero and
   * negatives print unchanged.
   */
  @NotNull
  public static synchronized String formatSignedNumber(final long value, final boolean addPlusIfPositive) {
    final FieldPosition fp = fieldPosition;
    if (fp == null) {
      if (addPlusIfPositive && value > 0) {
        return "+" + integerFormat.format(value);
      }
      return integerFormat.format(value);
    }
    final StringBuffer sb = ThreadLocalBuffers.getStringBuffer();
    if (addPlusIfPositive && value > 0) {
      sb.append('+');
    }
    integerFormat.format(value, sb, fp);
    return sb.toString();
  }
  @NotNull
  public static String formatNumber(final long value) {
    return formatNumber(value, false);
  }

  @NotNull
  public static String formatNumber(final long value, final boolean addPlusIfPositive) {
    return formatSignedNumber(value, addPlusIfPositive);
  }


  @NotNull
  public static String formatPlural(long value, @NotNull String singularNoun) {
    // The plural is formed by appending "s" to the singular; formatChoice takes an explicit plural
    // form instead.
    return formatCount(value) + " " + (value == 1 ? singularNoun : singularNoun + "s");
  }

  @NotNull
  public static String formatChoice(long value, @NotNull String singularNoun, @NotNull String pluralNoun) {
    return formatCount(value) + " " + (value == 1 ? singularNoun : pluralNoun);
  }
}
