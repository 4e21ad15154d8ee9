/*
 * Static helpers for timeline views: moving the visible window to a selection, finding the record
 * nearest to, at or before, or at or after a time by binary search, choosing a ruler label
 * formatter per clock mode, and turning times into text. The searches assume record times ascend
 * with index.
 */
package com.alvero.ae.statistics;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.RecordTable;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ae.aq.chart.RecordSource;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.aq.timeline.TimeMarker;
import com.alvero.ae.aq.timeline.TimeModel;
import com.alvero.ae.aq.timeline.SelectionModel;
import com.alvero.ae.aq.timeline.ClockMode;
import com.alvero.ae.aq.timeline.TimeInterval;

import java.util.function.LongSupplier;

public final class TimelineUtils {

    /**
     * Selects the record's single instant, then scrolls so it sits mid-view; a negative index
     * fails the precondition check.
     */
    public static void scrollTo(@NotNull RecordTable<?> timeRecords, @NotNull TimelinePanel<?> graph, int recordIndex) {
        Preconditions2.requireNonNegative(recordIndex);
        graph.getSelectionModel().setSelection(new TimeInterval(timeRecords.getValue(recordIndex)));
        updateScrollOffset(graph.getSelectionModel(), graph.getOffsetModel(), graph.getScaleModel(), graph.getView().getWidth());
    }

    public static void updateScrollOffset(@NotNull SelectionModel range, @NotNull TimeMarker offset, @NotNull TimeModel model,
            int scroller) {
        final TimeInterval selection = range.getSelection();
        // No selection leaves the offset unchanged.
        if (selection == null)
            return;
        final int scrollOffset;
        if (selection.isPoint()) {
            scrollOffset = Math.max(0, model.timeToX(selection.start) - scroller / 2);
        } else {
            final int x1 = model.timeToX(selection.start);
            final int x2 = model.timeToX(selection.end);
            // A range no wider than the view is centered; a wider one puts its start 38.2% of the
            // view width from the left. Example: view 1000 px, range x 5000..7000 gives offset
            // 5000 - 382 = 4618.
            if (x2 - x1 <= scroller) {
                // Center
                scrollOffset = Math.max(0, (x2 + x1) / 2 - scroller / 2);
            } else {
                // Golden section
                scrollOffset = Math.max(0, x1 - (int) (scroller * 0.382));
            }
        }
        // The pixel offset is turned back into a time and clamped to 0 before storing.
        offset.setOffset(Math.max(0, model.xToTime(scrollOffset)));
    }

    // Fast search over time records
    public static int findNearestIndex(@NotNull RecordSource<?> records, long time) {
        // Preliminary checks
        final int last = records.getCount() - 1;
        // Empty gives -1, and times outside the range clamp to the first or last index, which
        // keeps low and high in bounds after the search.
        if (last == -1) {
            return -1;
        }
        if (time <= records.getTime(0)) {
            return 0;
        }
        if (records.getTime(last) <= time) {
            return last;
        }
        // Binary search
        int low = 0;
        int high = last;
        while (low <= high) {
            final int mid = (low + high) >>> 1;
            final long value = records.getTime(mid);
            if (value < time) {
                low = mid + 1;
            } else if (value > time) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // Fallback (to nearest record)
        if (Math.abs(time - records.getTime(low)) <= Math.abs(time - records.getTime(high))) {
            return low;
        } else {
            return high;
        }
    }

    public static int findCeilingIndex(@NotNull RecordSource<?> records, long time) {
        // Rounds the nearest match up to the next record when it lies before time, giving -1 when
        // there is none or no records.
        final int floor = findNearestIndex(records, time);
        if (floor == -1) {
            return -1;
        }
        if (records.getTime(floor) >= time) {
            return floor;
        } else {
            if (floor < records.getCount() - 1) {
                return floor + 1;
            } else {
                return -1;
            }
        }
    }

    public static int findNearestIndex(@NotNull RecordTable<?> records, long time) {
        // Preliminary checks
        final int firstIndex = records.size();
        // Same search, but over indices from records.size() to records.capacity(); -1 from size()
        // gives -1.
        if (firstIndex == -1) {
            return -1;
        }
        if (time <= records.getValue(firstIndex)) {
            return firstIndex;
        }
        final int lastIndex = records.capacity();
        if (records.getValue(lastIndex) <= time) {
            return lastIndex;
        }
        // Binary search
        int low = firstIndex;
        int high = lastIndex;
        while (low <= high) {
            final int mid = (low + high) >>> 1;
            final long value = records.getValue(mid);
            if (value < time) {
                low = mid + 1;
            } else if (value > time) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // Fallback (to nearest record)
        if (Math.abs(time - records.getValue(low)) <= Math.abs(time - records.getValue(high))) {
            return low;
        } else {
            return high;
        }
    }

    public static int findFloorIndex(@NotNull RecordSource<?> records, long time) {
        // Rounds the nearest match down, so a time before the first record yields 0 - 1 = -1.
        final int nearest = findNearestIndex(records, time);
        if (nearest == -1) {
            return -1;
        }
        if (records.getTime(nearest) <= time) {
            return nearest;
        } else {
            return nearest - 1;
        }
    }

    public static TimelineRuler.@Nullable2 LabelFormatter createLabelFormatter(@NotNull RecordTable<?> records,
            @NotNull TimelineRuler timeRuler) {
        // Uses the table's own clock mode, and its minimum time as the zero point.
        return createLabelFormatter(records.getSorter(), records::getMinTime, timeRuler);
    }

    public static TimelineRuler.@Nullable2 LabelFormatter createLabelFormatter(@NotNull ClockMode sorter,
            @NotNull LongSupplier zeroTime, @NotNull TimelineRuler timeRuler) {
        // Other modes get no formatter, so the ruler draws major ticks without labels.
        if (sorter == ClockMode.UPTIME) {
            return new UptimeLabelFormatter(timeRuler);
        } else if (sorter == ClockMode.CLOCK_TIME) {
            return new TimestampFormatter(zeroTime, timeRuler);
        } else {
            return null;
        }
    }

    public static @NotNull String formatTime(@NotNull LongSupplier zeroTime, long time, @NotNull TimeUnitChoice unit) {
        final long zero = zeroTime.getAsLong();
        final String label;
        // A zero base falls back to uptime of the raw value; a null label from either path ends in
        // IllegalStateException.
        if (zero != 0) {
            label = TimeLabels.formatClockTime(zero + time, unit);
            if (label != null) {
                return label;
            }
        } else {
            label = TimeLabels.formatUptime(time, unit);
            if (label != null) {
                return label;
            }
        }
        throw new IllegalStateException();
    }

    public static @NotNull String formatTime(@NotNull LongSupplier zeroTime, long time, @NotNull ClockMode sorter,
            @NotNull TimeUnitChoice defaultUnit) {
        final String label;
        // UPTIME ignores zeroTime; CLOCK_TIME goes through the overload above, which still falls
        // back to uptime when the base is 0; other modes throw.
        if (sorter == ClockMode.UPTIME) {
            label = TimeLabels.formatUptime(time, defaultUnit);
            if (label != null) {
                return label;
            }
        } else if (sorter == ClockMode.CLOCK_TIME) {
            label = formatTime(zeroTime, time, defaultUnit);
            if (label != null) {
                return label;
            }
        } else {
            throw new UnexpectedValueException(defaultUnit);
        }
        throw new IllegalStateException();
    }

    public static long firstValueOr(@NotNull RecordTable<?> records, long defaultTime) {
        final int index = records.size();
        // A negative size() means no records and yields the default.
        if (index < 0) {
            return defaultTime;
        } else {
            return records.getValue(index);
        }
    }

    public static long lastValueOr(@NotNull RecordTable<?> records, long defaultTime) {
        final int index = records.capacity();
        // capacity() serves as the last index; negative means no records.
        if (index < 0) {
            return defaultTime;
        } else {
            return records.getValue(index);
        }
    }
}
