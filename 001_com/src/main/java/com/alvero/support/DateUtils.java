/*
 * Formats, parses and does arithmetic on timestamps, and supplies the current time through a
 * per-thread override, so code run inside runAt or runAtMillis sees a fixed clock. Formatters are
 * chosen by pattern: patterns with time letters get a zone-aware parser, and date-only patterns
 * parse to local midnight in the system zone. Duration helpers convert between days, minutes and
 * milliseconds and render readable durations.
 */
package com.alvero.support;

import com.alvero.InstantUtils;
import com.alvero.annotations.NotNull;
import com.alvero.support.function.Task;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

public final class DateUtils {
  @NotNull
  public static final DateFormatter DATE_FORMAT = createFormatter("yyyy-MM-dd");

  @NotNull
  public static final DateFormatter COMPACT_DATE_FORMAT = createFormatter("yyyyMMdd");

  @NotNull
  public static final DateFormatter LONG_DATE_FORMAT = createFormatter("MMMM d, yyyy");

  @NotNull
  public static final DateFormatter DATE_TIME_FORMAT = createFormatter("yyyy-MM-dd HH:mm:ss Z");

  @NotNull
  public static final DateFormatter ISO_FORMAT
    = createFormatterInZone("yyyy-MM-dd'T'HH:mm:ss.SSSX", InstantUtils.UTC_ZONE);

  private static final long MILLIS_PER_DAY = 24 * 3600 * 1000L;

  private static final long MILLIS_PER_MINUTE = 60 * 1000L;

  /**
   * Holds the overridden epoch millis for the current thread only; null means the real clock is
   * used.
   */
  @NotNull
  private static final ThreadLocal<Long> overrideTime = new ThreadLocal<Long>();

  /**
   * {@code from} is inclusive, {@code to} is exclusive.
   */
  public static boolean isInRange(@NotNull Instant timestamp, @NotNull Instant from, @NotNull Instant to) {
    // With from 10:00 and to 11:00, 10:00 is in range and 11:00 is not.
    return timestamp.compareTo(from) >= 0 && timestamp.compareTo(to) < 0;
  }

  /**
   * @return {@link System#currentTimeMillis()} or override value if it was set via {@link #runAt(Instant, Task)}.
   */
  public static long currentMillis() {
    final Long override = overrideTime.get();
    if (override != null) {
      return override;
    }
    return System.currentTimeMillis();
  }

  /**
   * Timestamp with millisecond precision, based upon {@link #currentMillis()}.
   */
  public static Instant now() {
    return Instant.ofEpochMilli(currentMillis());
  }

  /**
   * Runs the specified task as it would run at the specified time.
   */
  public static void runAt(@NotNull Instant when, @NotNull Task task) {
    final long millis = when.toEpochMilli();
    runAtMillis(millis, task);
  }

  public static void runAtMillis(long millis, @NotNull Task task) {
    // The finally block clears the override even if the task throws, so later calls on this thread
    // see the real clock again.
    overrideTime.set(millis);
    try {
      task.run();
    } finally {
      overrideTime.remove();
    }
  }

  /**
   * Converts {@code numDays} to number of milliseconds.
   */
  public static long daysToMillis(long numDays) {
    return numDays * MILLIS_PER_DAY;
  }

  /**
   * Converts {@code minutes} to number of milliseconds.
   */
  public static long minutesToMillis(long minutes) {
    return minutes * MILLIS_PER_MINUTE;
  }

  /**
   * Converts {@code millis} duration to number of minutes.
   */
  public static int millisToMinutes(long millis) {
    // Rounds half up: 90000 ms is 1.5 minutes, plus 0.5 truncates to 2, while 89999 ms gives 1.
    return (int) ((double)millis / (double)MILLIS_PER_MINUTE + 0.5);
  }

  @NotNull
  public static Instant plusYears(@NotNull Instant date, int years) {
    return plus(date, years, ChronoUnit.YEARS);
  }

  @NotNull
  public static Instant plus(@NotNull Instant date, int value, @NotNull ChronoUnit chronoUnit) {
    // The instant goes through a zoned date-time in the system zone because calendar units such as
    // years need a calendar and zone, which Instant alone does not support.
    return ZonedDateTime.ofInstant(date, InstantUtils.SYSTEM_ZONE).plus(value, chronoUnit).toInstant();
  }

  @NotNull
  public static String formatDateTime(@NotNull Instant timestamp) {
    return DATE_TIME_FORMAT.format(timestamp);
  }

  @NotNull
  public static String formatDateTime(long timestamp) {
    return DATE_TIME_FORMAT.format(timestamp);
  }

  @NotNull
  public static Instant max(@NotNull Instant i1, @NotNull Instant i2) {
    return i1.isAfter(i2) ? i1 : i2;
  }

  @NotNull
  public static Instant min(@NotNull Instant i1, @NotNull Instant i2) {
    return i1.isBefore(i2) ? i1 : i2;
  }

  @NotNull
  public static String formatDuration(long timeInMillis) {
    if (timeInMillis < 0) {
      return "unknown";
    }
    // Sub-second remainders are dropped first. 90061000 ms is 90061 s, giving 1 day with 3661 s
    // left, then 1 hour with 61 s, then 1 minute with 1 s.
    long time = timeInMillis / 1000;
    long days = time / 3600 / 24;
    time -= days * 3600 * 24;
    long hours = time / 3600;
    time -= hours * 3600;
    long minutes = time / 60;
    time -= minutes * 60;
    final StringBuilder b = new StringBuilder();
    if (days != 0) {
      b.append(days).append('d');
    }
    // Once a larger unit appears, every smaller unit down to minutes is shown even when zero, so
    // 3600000 ms gives an hours part and a 0m part.
    if (hours != 0 || days != 0) {
      Strings.appendSeparator(b, ' ');
      b.append(hours).append('h');
    }
    if (minutes != 0 || hours != 0 || days != 0) {
      Strings.appendSeparator(b, ' ');
      b.append(minutes).append('m');
    }
    // Seconds appear only when non-zero or when nothing else was written, so 0 ms and sub-second
    // values render as a 0s part.
    if (time > 0 || b.isEmpty()) {
      Strings.appendSeparator(b, ' ');
      b.append(time).append('s');
    }
    return b.toString();
  }

  public static DateFormatter createFormatter(@NotNull String pattern) {
    return createFormatterInZone(pattern, InstantUtils.SYSTEM_ZONE);
  }

  public static DateFormatter createFormatterInZone(@NotNull String pattern, @NotNull ZoneId zone) {
    // Any of these letters, even inside quoted literals, selects the zoned formatter; "MMMM d,
    // yyyy" has none, since uppercase M is month.
    boolean timeIncluded = pattern.contains("H") || pattern.contains("h") || pattern.contains("m")
      || pattern.contains("s") || pattern.contains("S") || pattern.contains("Z");
    return timeIncluded ? new ZonedFormatter(pattern, zone) : new DateOnlyFormatter(pattern, zone);
  }

  public static abstract class DateFormatter {
    @NotNull
    protected final DateTimeFormatter formatter;

    protected DateFormatter(@NotNull String pattern, @NotNull ZoneId zone) {
      formatter = DateTimeFormatter.ofPattern(pattern, Locale.US).withZone(zone);
    }

    @NotNull
    public String format(@NotNull Instant timestamp) {
      // The formatter's own zone from withZone takes over when formatting a temporal that carries
      // an instant, so ISO_FORMAT prints UTC even though the value is built in the system zone.
      final ZonedDateTime zonedTimestamp = ZonedDateTime.ofInstant(timestamp, InstantUtils.SYSTEM_ZONE);
      return formatter.format(zonedTimestamp);
    }

    @NotNull
    public String format(long timestamp) {
      return format(Instant.ofEpochMilli(timestamp));
    }

    @NotNull
    public String formatMillis(long timestamp) { return format(timestamp); }

    @NotNull
    public abstract Instant parse(@NotNull String date);

    @NotNull
    public final DateTimeFormatter getFormatter() {
      return formatter;
    }
  }

  private static final class ZonedFormatter extends DateFormatter {
    private ZonedFormatter(@NotNull String pattern, @NotNull ZoneId zone) {
      super(pattern, zone);
    }

    @NotNull
    @Override
    public Instant parse(@NotNull String date) {
      // When the pattern has no zone field, the formatter's override zone supplies one, so
      // ZonedDateTime::from can still complete.
      return formatter.parse(date, ZonedDateTime::from).toInstant();
    }
  }

  private static final class DateOnlyFormatter extends DateFormatter {
    private DateOnlyFormatter(@NotNull String pattern, @NotNull ZoneId zone) {
      super(pattern, zone);
    }

    /**
     * @return timestamp representing start date in local system time zone
     */
    @NotNull
    @Override
    public Instant parse(@NotNull String date) {
      final LocalDate localDate = formatter.parse(date, LocalDate::from);
      // No time of day is parsed, so the result is midnight of that date in the system zone,
      // whatever the formatter's zone.
      return localDate.atStartOfDay(InstantUtils.SYSTEM_ZONE).toInstant();
    }
  }
}
