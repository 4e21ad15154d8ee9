/*
 * Converts, formats and parses times held as epoch milliseconds or Instants, and reads the clock
 * through currentMillis so runAt can pin it per thread. Shared DateFormatter constants wrap a
 * US-locale DateTimeFormatter; createFormat picks the date-only or zoned subclass from the pattern
 * letters, which decides how parse builds its Instant. Calendar arithmetic in plus goes through
 * toLocalDateTime, a format-then-parse round trip with dateTimeFormat, and back to an Instant in
 * the system default zone. parseTime reads either a '!'-prefixed dateTimeFormat string or a
 * leading millisecond count, the latter matching what formatWithRaw writes.
 */
package com.alvero.util2;

import com.alvero.support.StringUtils;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Objects;

import com.alvero.executor.Action2;

import org.jetbrains.annotations.NotNull;

public final class DateUtils {
  @NotNull
  private static final ZoneId systemZone = ZoneId.systemDefault();
  @NotNull
  private static final ZoneId utcZone = ZoneId.of("Z");

  @NotNull
  public static final Instant epoch = Instant.ofEpochMilli(0);

  @NotNull
  public static final DateFormatter dateFormat = createDefaultFormat("yyyy-MM-dd");
  @NotNull
  public static final DateFormatter compactDateFormat = createDefaultFormat("yyyyMMdd");

  @NotNull
  public static final DateFormatter longDateFormat = createDefaultFormat("MMMM d, yyyy");

  @NotNull
  public static final DateFormatter dateTimeFormat = createDefaultFormat("yyyy-MM-dd HH:mm:ss Z");

  /**
   * ISO-style timestamp with milliseconds, formatted in UTC so the 'X' offset prints as Z.
   */
  @NotNull
  public static final DateFormatter isoFormat = createFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", utcZone);

  /**
   * A day is fixed at 86,400,000 ms, so day conversions ignore daylight-saving changes.
   */
  private static final long millisPerDay = 24 * 60 * 60 * 1000L;
  private static final long millisPerMinute = 60 * 1000L;

  /**
   * Per-thread clock override, set only inside runAt and cleared in its finally block, so it does
   * not outlive the action even when the action throws.
   */
  @NotNull
  private static final ThreadLocal<Long> threadTime = new ThreadLocal<>();

  public static long currentMillis() {
    Long threadMillis = DateUtils.threadTime.get();
    // Null means no override is active on this thread, so the system clock is used.
    return (threadMillis != null) ? threadMillis : System.currentTimeMillis();
  }

  public static long msToNanos(long ms) {
    return ms * 1_000_000;
  }

  public static long nanosToMillis(long nanos) {
    return nanos / 1_000_000;
  }

  public static Instant now() {
    return Instant.ofEpochMilli(currentMillis());
  }

  // runs the action with currentMillis() fixed to the given time on this thread
  public static void runAt(Instant time, @NotNull Action2 action) {
    runAt(time.toEpochMilli(), action);
  }

  public static void runAt(long time, @NotNull Action2 action) {
    DateUtils.threadTime.set(time);
    try {
      action.runUnchecked();
    } finally {
      DateUtils.threadTime.set(null);
    }
  }

  @NotNull
  public static LocalDateTime toLocalDateTime(@NotNull Instant instant) {
    // The Instant is rendered with dateTimeFormat in the system zone and parsed back without its
    // offset, giving the system-zone wall time cut to whole seconds, since the pattern has no
    // fraction.
    return LocalDateTime.parse(DateUtils.formatDateTime(instant), DateUtils.dateTimeFormat.getFormatter());
  }

  public static long daysToMillis(long days) {
    return days * millisPerDay;
  }

  public static int millisToDays(long millis) {
    // Rounds to the nearest day by adding 0.5 before the cast: 129,600,000 ms (1.5 days) gives 2,
    // while 43,199,999 ms gives 0.
    return (int) ((millis / (double) millisPerDay) + 0.5);
  }

  public static long minutesToMillis(long minutes) {
    return minutes * millisPerMinute;
  }

  public static int millisToMinutes(long millis) {
    // Same half-up rounding in minutes: 90,000 ms is 1.5 minutes and gives 2.
    return (int) ((millis / (double) millisPerMinute) + 0.5);
  }

  public static long addYears(long millis, int years) {
    return plus(Instant.ofEpochMilli(millis), years, ChronoUnit.YEARS)
        .toEpochMilli();
  }

  @NotNull
  public static Instant addYears(@NotNull Instant date, int years) {
    return plus(date, years, ChronoUnit.YEARS);
  }

  /**
   * Adds calendar units to the system-zone local time, so a year added to Feb 29 lands on Feb 28
   * and the time of day is kept; sub-second precision is lost in toLocalDateTime.
   */
  @NotNull
  public static Instant plus(@NotNull Instant date, int number, @NotNull ChronoUnit unit) {
    //noinspection ConstantConditions
    return toLocalDateTime(date).plus(number, unit).atZone(ZoneId.systemDefault()).toInstant();
  }

  public static String nowString() {
    return DateUtils.formatMillis(currentMillis());
  }

  @NotNull
  public static String longToString(long value) {
    return (value == 0) ? Objects.requireNonNull("0") : Objects.requireNonNull(Long.toString(value));
  }

  @NotNull
  public static String formatDateTime(@NotNull Instant date) {
    return dateTimeFormat.format(date);
  }

  @NotNull
  public static String formatMillis(long ms) {
    //noinspection ConstantConditions
    return dateTimeFormat.formatMillis(ms);
  }

  @NotNull
  public static Instant max(@NotNull Instant t1, @NotNull Instant t2) {
    return t1.isAfter(t2) ? t1 : t2;
  }

  @NotNull
  public static Instant min(@NotNull Instant t1, @NotNull Instant t2) {
    return t1.isBefore(t2) ? t1 : t2;
  }

  @NotNull
  public static String formatWithRaw(long ms) {
    // Zero yields just "0"; any other value yields the raw count, a space and the dateTimeFormat
    // text, which parseTime reads back by taking the part before the first space.
    return (ms == 0) ? Objects.requireNonNull("0") : Objects.requireNonNull(ms + " " + DateUtils.formatMillis(ms));
  }

  @SuppressWarnings("ThrowableNotThrown")
  public static long parseTime(@NotNull String value) throws DateFormatException {
    // A leading '!' marks a full date-time string in dateTimeFormat, parsed as a zoned value.
    if (value.startsWith("!")) {
      String s = value.substring(1);
      try {
        return dateTimeFormat.parse(s).toEpochMilli();
      } catch (DateTimeParseException e) {
        throw new DateFormatException("Invalid date format: " + s);
      }
    } else {
      // Only the text before the first space counts, so a bare count and formatWithRaw output both
      // parse to the same millisecond value.
      int i = value.indexOf(' ');
      String s = (i != -1) ? value.substring(0, i) : value;
      long result = StringUtils.parseLong(s, -1L);
      // Any negative result is rejected as invalid.
      if (result < 0) {
        throw new DateFormatException("Invalid ms: " + s);
      }

      return result;
    }
  }

  /**
   * Adds a space only between parts, never before the first one.
   */
  private static void appendSeparator(@NotNull StringBuilder sb) {
    if (sb.length() != 0) {
      //noinspection StringConcatenationMissingWhitespace
      sb.append(' ');
    }
  }

  /**
   * Format a time as a duration in days, hours, minutes and seconds.
   *
   * @param ms milliseconds
   * @return e.g. "1d 2h 3m 4s"
   */
  @NotNull
  public static String formatDuration(long ms) {
    // Negative durations have no formatted form.
    if (ms < 0) {
      return "unknown";
    }

    // Sub-second remainders are dropped. Trace: 93,784,000 ms is 93,784 s, giving 1 day, 2 hours,
    // 3 minutes and 4 seconds, "1d 2h 3m 4s".
    long totalSec = ms / 1000;

    long days = totalSec / 86400;
    final int daySec = 24 * 3600;
    totalSec -= (days * daySec);
    long hours = totalSec / 3600;
    totalSec -= (hours * 3600);
    long min = totalSec / 60;
    long sec = totalSec - (min * 60);

    StringBuilder out = new StringBuilder();
    if (days != 0) {
      out.append(days).append('d');
    }

    // Once a larger unit is shown, each smaller unit down to minutes is shown too, even when zero:
    // 3,600,000 ms gives "1h 0m".
    if ((hours != 0) || (days != 0)) {
      appendSeparator(out);
      out.append(hours).append('h');
    }

    if ((min != 0) || (hours != 0) || (days != 0)) {
      appendSeparator(out);
      out.append(min).append('m');
    }

    // Seconds appear when non-zero, or alone when nothing else was written, so 0 or 999 ms gives
    // "0s".
    if ((sec > 0) || (out.length() == 0)) {
      appendSeparator(out);
      out.append(sec).append('s');
    }

    return Objects.requireNonNull(out.toString());
  }

  /**
   * @param formatString date/time format
   * @return DateFormatter
   */
  public static DateFormatter createDefaultFormat(@NotNull String formatString) {
    // Uses the JVM default zone captured once in systemZone when the class loads.
    return createFormat(formatString, systemZone);
  }

  public static DateFormatter createFormat(@NotNull String formatString, @NotNull ZoneId zone) {
    // The test is a plain substring check on the pattern text, so any of these letters, even
    // inside a quoted literal, selects the zoned formatter; 'M', 'd' and 'y' alone, as in
    // dateFormat and longDateFormat, select the date-only one.
    return formatString.contains("H") || formatString.contains("h") || formatString.contains("m") || formatString.contains("s") ||
        formatString.contains("S") || formatString.contains("Z") ?
        new ZonedDateTimeFormatter(formatString, zone) :
        new DateOnlyFormatter(formatString, zone);
  }

  /**
   * Immutable formatter wrapper shared across threads; each subclass decides how parse turns text
   * into an Instant.
   */
  public static abstract class DateFormatter {
    // thread safe
    @NotNull
    protected final DateTimeFormatter formatter;

    protected DateFormatter(@NotNull String formatString, @NotNull ZoneId zone) {
      // Locale.US keeps month names, as in longDateFormat, independent of the JVM locale; withZone
      // supplies the zone the formatter applies to instants.
      this.formatter = DateTimeFormatter.ofPattern(formatString, Locale.US).withZone(zone);
    }

    @NotNull
    public String format(@NotNull Instant date) {
      // The formatter's own zone overrides the system zone of this ZonedDateTime, so isoFormat
      // prints UTC while the default formats print local time.
      return formatter.format(ZonedDateTime.ofInstant(date, systemZone));
    }

    @NotNull
    public String formatMillis(long ms) {
      return format(Instant.ofEpochMilli(ms));
    }

    @NotNull
    public abstract Instant parse(@NotNull String value);

    @NotNull
    public final DateTimeFormatter getFormatter() {
      return formatter;
    }
  }

  private static final class DateOnlyFormatter extends DateFormatter {
    private DateOnlyFormatter(@NotNull String formatString, @NotNull ZoneId zone) {
      super(formatString, zone);
    }

    @Override
    @NotNull
    public Instant parse(@NotNull String value) {
      // Only a date is read; the Instant is midnight of that date in the system zone, whatever
      // zone the formatter holds.
      return formatter.parse(value, LocalDate::from).atStartOfDay(systemZone).toInstant();
    }
  }

  private static final class ZonedDateTimeFormatter extends DateFormatter {
    private ZonedDateTimeFormatter(@NotNull String formatString, @NotNull ZoneId zone) {
      super(formatString, zone);
    }

    @Override
    @NotNull
    public Instant parse(@NotNull String value) {
      // If the text carries no zone or offset, the formatter's zone from withZone is used to build
      // the ZonedDateTime.
      return formatter.parse(value, ZonedDateTime::from).toInstant();
    }
  }
}
