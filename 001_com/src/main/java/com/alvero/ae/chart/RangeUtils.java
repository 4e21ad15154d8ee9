/*
 * Static helpers for time charts: building tick lists for a Range, choosing the visible span
 * inside new bounds from a Selection, rounding lengths up to whole time units, and fitting one
 * interval inside another. Ranges are built as Range.of(bounds, span), and how the span is chosen
 * depends on the selection's mode.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.aq.chart.TimeTick;
import com.alvero.ae.statistics.TimeUnitChoice;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ae.counter.Axis;

import java.util.ArrayList;
import java.util.List;

public class RangeUtils {
    /**
     * Ordered from smallest to largest unit; roundUpToNice scans it from the end and relies on
     * that order.
     */
    @NotNull
    private static final long[] UNIT_NANOS = {
        1,                      // ns
        1_000L,                 // µs
        1_000_000L,             // ms
        1_000_000_000L,         // s
        60_000_000_000L,        // min
        3_600_000_000_000L,     // hour
        86_400_000_000_000L,    // day
    };

    @NotNull
    public static List<? extends TimeTick> buildTicks(@NotNull Axis<?> axis, @NotNull Range range) {
        return new TickBuilder(axis, range).build();
    }

    @NotNull
    public static List<TimeTick> timeTicks(@NotNull Range range) {
        Interval bounds = range.getBounds();
        long minNanos = (long) bounds.getMin();
        // Starts from minNanos rounded toward zero to a multiple of 60,000 and steps by stepNanos
        // up to the max bound, skipping values below minNanos; with minNanos 130,000 the loop
        // begins at 120,000, and its first tick is the first step at or above 130,000.
        long firstTick = minNanos / 60_000L * 60_000L;
        long stepNanos = TickBuilder.stepFor(range.getSpan().getLengthLong());
        ArrayList<TimeTick> ticks = new ArrayList<>();
        double maxNanos = bounds.getMax();
        long x = firstTick;
        while (x <= maxNanos) {
            if (x >= minNanos) {
                ticks.add(new TimeTick(
                    x,
                    TimeLabels.format(x, TimeUnitChoice.SECONDS)
                ));
            }
            x += stepNanos;
        }
        return ticks;
    }

    @NotNull
    public static Range selectRange(
        @NotNull Range range,
        boolean autoMinSpan,
        @NotNull Selection selection,
        @NotNull Interval bounds
    ) {
        SelectionMode mode = selection.getMode();
        Range result;
        switch (mode) {
            case ALL -> {
                result = Range.of(bounds, bounds);
            }
            case CUSTOM -> {
                // The span follows the end: when the old span reaches the old bounds' max, its
                // length is kept and it is moved to end at the new max. Old bounds [0, 100] with
                // span [80, 100] and new bounds [0, 150] give span [130, 150].
                if (autoMinSpan && range.getBounds().getMax() <= range.getSpan().getMax()) {
                    double length = range.getSpan().getLength();
                    result = Range.of(bounds, Interval.of(bounds.getMax() - length, bounds.getMax()));
                } else {
                    result = Range.of(bounds, range.getSpan());
                }
            }
            case LAST -> {
                // The length is rounded to a long here, whereas limitRange uses the unrounded
                // double length.
                long length = selection.getSpan().getLengthLong();
                result = Range.of(bounds, Interval.of(bounds.getMax() - length, bounds.getMax()));
            }
            default -> throw new UnexpectedValueException(mode);
        }
        return result;
    }

    @NotNull
    public static Range limitRange(@NotNull Range range, @NotNull Selection selection) {
        Interval bounds = range.getBounds();
        return Range.of(bounds, switch (selection.getMode()) {
            case ALL -> bounds;
            case CUSTOM -> selection.getSpan();
            case LAST -> Interval.of(bounds.getMax() - selection.getSpan().getLength(), bounds.getMax());
        });
    }
    
    /**
     * Rounds value up to a multiple of the largest unit not above it: 90,000,000,000 picks the
     * minute unit and gives 120,000,000,000, and 2,500,000 picks ms and gives 3,000,000. Values
     * under 1,000,000 fall back to 1 ns steps and come back unchanged; zero and negatives give 1.
     */
    public static long roundUpToNice(long value) {
        if (value <= 0) return 1;
        int greatest = -1;
        for (int i = UNIT_NANOS.length - 1; i >= 0; i--) {
            if (UNIT_NANOS[i] <= value) {
                greatest = i;
                break;
            }
        }
        // below milliseconds, round to the next smaller unit
        if (greatest > 0 && UNIT_NANOS[greatest] < 1_000_000L ) {
            greatest = greatest - 1;
        }
        long unit = UNIT_NANOS[greatest];
        if (value % unit == 0) return value;
        return (value / unit + 1) * unit;
    }

    // Moves anchor inside candidate, keeping its length where it fits
    @NotNull
    public static Interval clampRange(@NotNull Interval candidate, @NotNull Interval anchor) {
        // Anchor [90, 110] in candidate [0, 100] overhangs by 10 on the right, so it moves left to
        // [80, 100]; anchor [-10, 10] moves right to [0, 20]. An anchor longer than the candidate
        // is cut down to the candidate.
        double absMin = anchor.getMin();
        double absMax = anchor.getMax();
        double minShift = Double.max(absMin, candidate.getMin()) - absMin;
        double maxShift = absMax - Double.min(absMax, candidate.getMax());
        return Interval.of(
            Double.max(absMin - maxShift, candidate.getMin()),
            Double.min(absMax + minShift, candidate.getMax())
        );
    }
}
