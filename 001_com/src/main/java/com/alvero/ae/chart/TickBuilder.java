/*
 * Builds time-axis tick labels from an Axis of timed chunks and a Range. The step comes from
 * stepFor on the visible (upper) length, or from setStep when it is called before building.
 * buildLabels walks the chunks, jumping about one step ahead each time. It labels each kept tick
 * with the chunk start aligned down to the step, formatted in the local zone.
 */
package com.alvero.ae.chart;

import com.alvero.ae.calltree.TimeSettings;
import com.alvero.ae.aq.chart.TimeTick;
import com.alvero.ae.counter.Axis;
import com.alvero.annotations.NotNull;
import com.alvero.support.DateUtils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public final class TickBuilder {
  private final @NotNull ZoneId zone = ZoneId.systemDefault();
  /**
   * The offset is taken once, at construction, and alignToStep uses it for every time it converts.
   */
  private final @NotNull ZoneOffset zoneOffset = ZonedDateTime.now(zone).getOffset();

  private static final @NotNull DateUtils.DateFormatter clock12Full =
      DateUtils.createFormatter("hh:mm:ss a");
  private static final @NotNull DateUtils.DateFormatter clock12Short =
      DateUtils.createFormatter("hh:mm a");
  private static final @NotNull DateUtils.DateFormatter clock24Full =
      DateUtils.createFormatter("HH:mm:ss");
  private static final @NotNull DateUtils.DateFormatter clock24Short =
      DateUtils.createFormatter("HH:mm");

  private final @NotNull Axis<?> source;
  private final @NotNull Range range;
  private long step;

  public TickBuilder(@NotNull Axis<?> source, @NotNull Range range) {
    this.source = source;
    this.range = range;
    this.step = stepFor(range.getUpper().getLengthLong());
  }

  /**
   * Scans forward from `from` while end times stay at or below t and returns the last such index.
   * Returns -1 when `from` is past the end or its chunk already ends after t.
   */
  private int lastIndexAtOrBefore(int from, long t) {
    int result = -1;
    int size = source.size();
    for (int index = from; (index < size) && (source.getEndTime(index) <= t); index++) {
      result = index;
    }
    return result;
  }

  public void setStep(long step) {
    this.step = step;
  }

  /**
   * Floors t to the hour in the local zone, then down to a whole multiple of step within that
   * hour. With step 15000 and t at 10:07:23.5, diff is 443500, 443500 / 15000 = 29, and the result
   * is 10:07:15.
   */
  public long alignToStep(long t) {
    long timeHoursFloor = LocalDateTime.ofInstant(Instant.ofEpochMilli(t), zone)
        .truncatedTo(ChronoUnit.HOURS).toInstant(zoneOffset).toEpochMilli();
    long diff = t - timeHoursFloor;
    return timeHoursFloor + (diff / step) * step;
  }

  private @NotNull DateUtils.DateFormatter pickFormat() {
    // Steps of a minute or more drop seconds from the label.
    return TimeSettings.use24HourClock()
        ? (step >= 60_000 ? clock24Short : clock24Full)
        : (step >= 60_000 ? clock12Short : clock12Full);
  }

  public @NotNull List<? extends TimeTick> build() { return buildLabels(); }

  public @NotNull List<? extends TimeTick> buildLabels() {
    List<? extends TimeTick> result;
    if (source.size() == 0) {
      result = List.of();
    } else {
      DateUtils.DateFormatter format = pickFormat();
      List<TimeTick> list = new ArrayList<>();
      long from = range.getLower().getMinLong();
      int index = 0;
      // iterate over chunks
      while (index >= 0) {
        long start = source.getStartTime(index);
        long rounded = alignToStep(start);
        long ofs = start - rounded;
        long time = source.getEndTime(index);
        // The tick is placed at the chunk's end time, moved back by as much as the chunk's start
        // lies past its aligned time.
        long t = time - ofs;
        // Ticks before the lower interval's minimum are skipped, but the walk continues.
        if (from <= t) {
          list.add(new TimeTick(t, format.format(rounded)));
        }
        // Moves to the last chunk ending within one step of the current chunk's end. If the very
        // next chunk already ends later than that, the result is -1 and the walk stops.
        index = lastIndexAtOrBefore(index + 1, time + step);
      }
      result = list;
    }
    return result;
  }

  /**
   * Maps a visible length in milliseconds to a step: 45000 gives 10000, and anything over 1800000
   * gives 600000.
   */
  public static long stepFor(long length) {
    long result;
    if (length <= 10_000) {
      result = 1_000;
    } else if (length <= 30_000) {
      result = 5_000;
    } else if (length <= 60_000) {
      result = 10_000;
    } else if (length <= 120_000) {
      result = 15_000;
    } else if (length <= 240_000) {
      result = 30_000;
    } else if (length <= 480_000) {
      result = 60_000;
    } else if (length <= 600_000) {
      result = 120_000;
    } else if (length <= 900_000) {
      result = 180_000;
    } else if (length <= 1_200_000) {
      result = 240_000;
    } else if (length <= 1_800_000) {
      result = 300_000;
    } else {
      result = 600_000;
    }
    return result;
  }
}
