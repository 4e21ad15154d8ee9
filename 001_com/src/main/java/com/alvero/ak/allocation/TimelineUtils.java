/*
 * Static helpers that move a timeline view to a sample's time and scroll so that a selection is
 * visible. They binary-search time-ordered series for the sample nearest to, at or after, or at or
 * before a given time. They also choose a ruler label formatter or a duration format from a
 * TimeSource, where uptime sources format plain durations and clock-time sources add the value to
 * the supplier's current time. The search methods return -1 for an empty series or when no
 * qualifying sample exists.
 */
package com.alvero.ak.allocation;

import com.alvero.ak.al.timeline.ScrollTarget;
import com.alvero.ak.al.timeline.RangeSelection;
import com.alvero.ak.al.timeline.TimeScale;
import com.alvero.ak.al.timeline.TimeSource;
import com.alvero.ak.al.timeline.TimeSpan;
import com.alvero.ak.chart.TimeSeries;
import com.alvero.ak.chart.TimelineView;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.graph.SampleStore;

import java.util.function.LongSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimelineUtils {

    public static void showTimeAt(@NotNull SampleStore<?> store, @NotNull TimelineView<?> view, int pos) {
        // A negative position goes to Checks.fail before store.timeAt is reached.
        if (pos < 0) {
            Checks.fail();
        }
        // Selects the single instant of that sample, then scrolls it into the middle of the chart.
        view.getSelection().setSpan(new TimeSpan(store.timeAt(pos)));
        scrollToSelection(view.getSelection(), view.getScrollTarget(), view.getScale(), view.getComponent().getWidth());
    }

    public static void scrollToSelection(@NotNull RangeSelection selection, @NotNull ScrollTarget scrollTarget,
                                         @NotNull TimeScale scale, int chartWidth) {
        TimeSpan span = selection.getSpan();
        if (span == null) {
            return;
        }
        int leftOffset;
        // A point is centered. A range that fits is centered on its midpoint. A wider range starts
        // 38.2% of the chart width from the left edge: with chart width 800 and span pixels 1000
        // to 2000, the offset is 1000 - 305 = 695.
        if (span.isPoint()) {
            leftOffset = Math.max(0, scale.toPixel(span.start) - chartWidth / 2);
        } else {
            int startX = scale.toPixel(span.start);
            int endX = scale.toPixel(span.end);
            int selectionWidth = endX - startX;
            if (selectionWidth <= chartWidth) {
                int selectionCenterX = (endX + startX) / 2;
                leftOffset = Math.max(0, selectionCenterX - chartWidth / 2);
            } else {
                leftOffset = Math.max(0, startX - (int) (0.382 * chartWidth));
            }
        }
        // The pixel offset is turned back into a time, which is clamped to zero.
        long offset = scale.toTime(leftOffset);
        scrollTarget.setOffset(Math.max(0, offset));
    }

    /**
     * Requires times ascending by index.
     */
    public static int nearestIndex(@NotNull TimeSeries<?> series, long reqTime) {
        int lo = 0;
        int hi = series.size() - 1;
        // Can't find anything if the series is empty.
        if (hi == -1) {
            return -1;
        }
        // Check boundary points.
        if (reqTime <= series.timeAt(lo)) {
            return lo;
        }
        // The target now lies strictly between the first and last times, so lo and hi stay in
        // range after the loop.
        if (series.timeAt(hi) <= reqTime) {
            return hi;
        }
        // Do the binary search.
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long midTime = series.timeAt(mid);
            if (midTime < reqTime) {
                lo = mid + 1;
            } else if (reqTime < midTime) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Check which one of the two points is nearer to the search point.
        long loDiff = Math.abs(reqTime - series.timeAt(lo));
        long hiDiff = Math.abs(reqTime - series.timeAt(hi));
        return loDiff <= hiDiff ? lo : hi;
    }

    public static int indexAtOrAfter(@NotNull TimeSeries<?> series, long reqTime) {
        int baseIndex = nearestIndex(series, reqTime);
        if (baseIndex == -1) {
            return -1;
        }
        // Steps one forward when the nearest sample is earlier. With [10,20,30], 24 gives 2 and 35
        // gives -1, because nothing lies at or after it.
        if (series.timeAt(baseIndex) >= reqTime) {
            return baseIndex;
        }
        if (baseIndex < series.size() - 1) {
            return baseIndex + 1;
        }
        return -1;
    }

    public static int nearestIndexIn(@NotNull SampleStore<?> series, long reqTime) {
        // Same search as nearestIndex, but bounded by the store's firstIndex and lastIndex instead
        // of 0 and size - 1; hi is read only once the store is known to be non-empty.
        int lo = series.firstIndex();
        // Can't find anything if the series is empty.
        if (lo == -1) {
            return -1;
        }
        // Check boundary points.
        if (reqTime <= series.timeAt(lo)) {
            return lo;
        }
        int hi = series.lastIndex();
        if (series.timeAt(hi) <= reqTime) {
            return hi;
        }
        // Do the binary search.
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long midTime = series.timeAt(mid);
            if (midTime < reqTime) {
                lo = mid + 1;
            } else if (reqTime < midTime) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Check which one of the two points is nearer to the search point.
        long loDiff = Math.abs(reqTime - series.timeAt(lo));
        long hiDiff = Math.abs(reqTime - series.timeAt(hi));
        return loDiff <= hiDiff ? lo : hi;
    }

    public static int indexAtOrBefore(@NotNull TimeSeries<?> series, long reqTime) {
        int index = nearestIndex(series, reqTime);
        if (index == -1) {
            return -1;
        }
        long time = series.timeAt(index);
        if (time <= reqTime) {
            return index;
        }
        // Steps back one when the nearest sample is later. With [10,20,30], 26 gives 1 and 5 gives
        // -1.
        return index - 1;
    }

    @Nullable
    public static TimeRuler.LabelFormatter labelFormatterFor(@NotNull SampleStore<?> store, @NotNull TimeRuler ruler) {
        // The current-time supplier is the store's method reference, so it is read when each label
        // is formatted rather than here.
        return formatterFor(store.getSource(), store::currentTime, ruler);
    }

    @Nullable
    public static TimeRuler.LabelFormatter formatterFor(@NotNull TimeSource timeSource, @NotNull LongSupplier currentTime, @NotNull TimeRuler ruler) {
        if (timeSource == TimeSource.UPTIME) {
            return new UptimeLabelFormatter(ruler);
        }
        if (timeSource == TimeSource.CLOCK_TIME) {
            return new ValueFormatter(currentTime, ruler);
        }
        // Any other source gets no formatter, which leaves the ruler unlabeled.
        return null;
    }

    @NotNull
    public static String formatDuration(@NotNull LongSupplier currentTime, long d, @NotNull DurationUnit u) {
        long t = currentTime.getAsLong();
        // A non-zero current time makes d an offset from it, shown as a clock time: t 1000 and d
        // 50 format 1050. A zero current time formats d as a plain duration.
        if (t != 0L) {
            return ValueFormatter2.formatClock(t + d, u);
        } else {
            return ValueFormatter2.formatDuration(d, u);
        }
    }

    @NotNull
    public static String formatDurationFor(@NotNull LongSupplier currentTime, long time, @NotNull TimeSource timeSource, @NotNull DurationUnit u) {
        if (timeSource == TimeSource.UPTIME) {
            return ValueFormatter2.formatDuration(time, u);
        } else if (timeSource == TimeSource.CLOCK_TIME) {
            return formatDuration(currentTime, time, u);
        } else {
            // Sources other than the two handled above are rejected with an exception.
            throw new UnsupportedOsException(u);
        }
    }

    public static long firstTimeOr(@NotNull SampleStore<?> series, long t) {
        int firstIndex = series.firstIndex();
        // A negative first index means the store is empty, and then the fallback t is returned;
        // lastTimeOr does the same with the last index.
        return firstIndex < 0 ? t : series.timeAt(firstIndex);
    }

    public static long lastTimeOr(@NotNull SampleStore<?> series, long t) {
        int lastIndex = series.lastIndex();
        return lastIndex < 0 ? t : series.timeAt(lastIndex);
    }

}
