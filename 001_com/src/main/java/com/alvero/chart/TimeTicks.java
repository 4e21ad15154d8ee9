/*
 * Computes labeled tick marks for a time axis from a list of samples and a visible time range. The
 * constructor captures the system time zone and its current offset, then picks a tick interval
 * from the range length. computeTicks walks the samples, moving forward about one interval at a
 * time, and emits a tick for each visited sample that lies at or after the range start. Each label
 * is the sample's start time aligned down to the interval within its hour. The label shows seconds
 * only for intervals under one minute and follows the 12- or 24-hour setting.
 */
package com.alvero.chart;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.chart.LabeledValue;
import com.alvero.counters.RecordList;
import com.alvero.util2.DateUtils;
import com.alvero.util2.DateUtils.DateFormatter;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Class for manipulation with time ticks.
 * Computes labeled time ticks with a variable time period.
 */
public final class TimeTicks {
    @NotNull
    private final ZoneId zoneId;
    /**
     * The offset is read once at construction and alignToInterval uses it for every time, so times
     * across a daylight-saving change are converted with the same offset.
     */
    @NotNull
    private final ZoneOffset zoneOffset;

    private static final @NotNull DateFormatter AMPM_SECONDS_FORMAT = DateUtils.createDefaultFormat("hh:mm:ss a");
    private static final @NotNull DateFormatter AMPM_MINUTES_FORMAT = DateUtils.createDefaultFormat("hh:mm a");
    private static final @NotNull DateFormatter HOURS_SECONDS_FORMAT = DateUtils.createDefaultFormat("HH:mm:ss");
    private static final @NotNull DateFormatter HOURS_MINUTES_FORMAT = DateUtils.createDefaultFormat("HH:mm");

    @NotNull
    private final RecordList<?> samples;
    @NotNull
    private final TimeRange dataSource;
    /**
     * Milliseconds between ticks; setTickInterval replaces the constructor's choice. It must be
     * positive, because alignToInterval divides by it and zero throws ArithmeticException.
     */
    private long tickInterval;

    public TimeTicks(@NotNull RecordList<?> samples, @NotNull TimeRange dataSource) {
        zoneId = ZoneId.systemDefault();
        zoneOffset = ZonedDateTime.now(zoneId).getOffset();
        this.samples = samples;
        this.dataSource = dataSource;
        tickInterval = pickTickInterval(dataSource.getEnd().getLengthAsLong());
    }

    /**
     * Scans forward from start and returns the last index whose end time is at or before time,
     * stopping at the first later sample; this relies on end times rising. It returns -1 when
     * start is past the end of the list or the sample at start already ends too late.
     */
    private int lastIndexAtOrBefore(int start, long time) {
        int lastIndex = -1;
        for (int index = start, size = samples.getSize(); index < size; index++) {
            if (samples.getEndTime(index) <= time) {
                lastIndex = index;
            } else {
                break;
            }
        }
        return lastIndex;
    }

    public void setTickInterval(long tickInterval) {
        this.tickInterval = tickInterval;
    }

    /**
     * Example with tickInterval 15000: a time of 10:07:41.300 truncates to the hour start 10:00,
     * leaving 461300 ms; 461300 / 15000 = 30, and 30 * 15000 = 450000, so the result is 10:07:30.
     */
    public long alignToInterval(long time) {
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), zoneId);
        dateTime = dateTime.truncatedTo(ChronoUnit.HOURS);
        // The local hour start is turned back into epoch millis with the stored offset, not with
        // the zone's rules for that instant.
        long timeHours = dateTime.toInstant(zoneOffset).toEpochMilli();
        long timeMsSinceHours = time - timeHours;
        long alignedMs = (timeMsSinceHours / tickInterval) * tickInterval;
        return timeHours + alignedMs;
    }

    @NotNull
    private DateFormatter pickTimeFormat() {
        if (ValueFormatter2.use24HourFormat()) {
            // 60 * 1000 ms is one minute; shorter intervals need seconds in the label.
            DateFormatter formatter = tickInterval >= 60 * 1000 ? HOURS_MINUTES_FORMAT : HOURS_SECONDS_FORMAT;
            if (formatter != null) {
                return formatter;
            }
        } else {
            DateFormatter formatter = tickInterval >= 60 * 1000 ? AMPM_MINUTES_FORMAT : AMPM_SECONDS_FORMAT;
            if (formatter != null) {
                return formatter;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public List<? extends LabeledValue> computeTicks() {
        List<LabeledValue> result;
        // No samples gives an immutable empty list.
        if (samples.getSize() == 0) {
            result = List.of();
            if (result != null) {
                return result;
            }
        } else {
            DateFormatter timeFormat = pickTimeFormat();
            result = new ArrayList<>();
            long leftTime = dataSource.getStart().getTime();
            long time;
            // The next index is the last sample ending within one interval of the current sample's
            // end time, searched from index + 1. The loop stops when that search returns -1, at
            // the end of the list or when the next sample ends more than one interval later.
            for (int index = 0; index >= 0; index = lastIndexAtOrBefore(index + 1, time + tickInterval)) {
                time = samples.getStartTime(index);
                long alignedTime = alignToInterval(time);
                // The distance from the sample's start to its aligned start is subtracted from its
                // end time. Example: start 10:07:41.3 aligns to 10:07:30, an offset of 11.3 s; an
                // end time of 10:07:42.0 then gives a tick at 10:07:30.7, labeled 10:07:30.
                long timeOffset = time - alignedTime;
                time = samples.getEndTime(index);
                long tick = time - timeOffset;
                // Ticks before the visible start are skipped, but the walk continues past them.
                if (leftTime <= tick) {
                    result.add(new LabeledValue(tick, timeFormat.formatMillis(alignedTime)));
                }
            }
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * The first bound that range does not exceed picks the interval. Example: a range of 45000 ms
     * exceeds 30000 but not 60000, so ticks are 10000 ms apart; any range over 30 minutes gets
     * 10-minute ticks.
     */
    public static long pickTickInterval(long range) {
        if (range <= 10 * 1000) {
            return 1000;
        } else if (range <= 30 * 1000) {
            return 5 * 1000;
        } else if (range <= 60 * 1000) {
            return 10 * 1000;
        } else if (range <= 120 * 1000) {
            return 15 * 1000;
        } else if (range <= 240 * 1000) {
            return 30 * 1000;
        } else if (range <= 480 * 1000) {
            return 60 * 1000;
        } else if (range <= 600 * 1000) {
            return 120 * 1000;
        } else if (range <= 900 * 1000) {
            return 180 * 1000;
        } else if (range <= 1200 * 1000) {
            return 240 * 1000;
        } else if (range <= 1800 * 1000) {
            return 5 * 60 * 1000;
        } else {
            return 10 * 60 * 1000;
        }
    }
}
