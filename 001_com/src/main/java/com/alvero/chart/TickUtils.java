package com.alvero.chart;

import com.alvero.ak.allocation.DurationUnit;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.chart.LabeledValue;
import com.alvero.counters.RecordList;
import com.alvero.util2.UnsupportedOsException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TickUtils {
    /**
     * Must stay in ascending order, because roundUpToNice scans from the end and stops at the
     * first entry that is not above its input.
     */
    @NotNull
    private static final long[] NICE_STEPS = new long[]{1L, 1000L, 1000000L, 1000000000L, 60000000000L,
            3600000000000L, 86400000000000L};

    @NotNull
    public static List<? extends LabeledValue> computeTicks(@NotNull RecordList<?> samples, @NotNull TimeRange window) {
        return new TimeTicks(samples, window).computeTicks();
    }

    // Ticks over the window's start range, counted from the minute boundary at or below its minimum
    @NotNull
    public static List<LabeledValue> minuteTicks(@NotNull TimeRange window) {
        ValueRange start = window.getStart();
        long startMin = (long) start.getMin();
        // Integer division truncates toward zero, so 125000 gives 120000. A negative minimum
        // rounds up instead, for example -125000 gives -120000.
        long firstTick = startMin / 60000L * 60000L;
        // The interval is taken from the end range's length, while the ticks are laid over the
        // start range.
        long tickInterval = TimeTicks.pickTickInterval(window.getEnd().getLengthAsLong());
        ArrayList ticks = new ArrayList<>();

        long val;
        for (val = firstTick; val <= start.getMax(); val += tickInterval) {
            // Values below startMin still advance the loop but are never emitted as ticks.
            if (val >= startMin) {
                ticks.add(new LabeledValue(val, ValueFormatter2.formatDuration(val, DurationUnit.SECONDS)));
            }
        }

        return ticks;
    }

    /**
     * Finds the TimeRange to plot for the selected range, bounded by fullRange.
     * @param window the TimeRange returned from the data acquisition
     * @param touchedEnd if true and the window's end reaches the maximum of its start, the window keeps its length
     *                   and is aligned to the end of fullRange
     * @param selectedRange the currently selected Range
     * @param fullRange the range the result is bounded by
     */
    @NotNull
    public static TimeRange clipWindow(@NotNull TimeRange window, boolean touchedEnd, @NotNull RangeSelection selectedRange, @NotNull ValueRange fullRange) {
        RangeMode mode = selectedRange.getMode();
        switch (mode) {
            case ALL:
                return TimeRange.of(fullRange, fullRange);
            case LAST:
                long lastLength = selectedRange.getRange().getLengthAsLong();
                // The start is not clamped, so when lastLength exceeds fullRange's length the
                // window begins below fullRange's minimum.
                return TimeRange.of(fullRange, ValueRange.of(fullRange.getMax() - lastLength, fullRange.getMax()));
            case CUSTOM:
                // Aligning also needs the window's end maximum to reach its start maximum.
                // Otherwise the reported end range is used unchanged.
                boolean alignToEnd = touchedEnd && window.getStart().getMax() <= window.getEnd().getMax();

                if (alignToEnd) {
                    double reportedLength = window.getEnd().getLength();
                    return TimeRange.of(fullRange, ValueRange.of(fullRange.getMax() - reportedLength, fullRange.getMax()));
                }

                return TimeRange.of(fullRange, window.getEnd());
            default:
                throw new UnsupportedOsException(mode);
        }
    }

    @NotNull
    public static TimeRange resolveWindow(@NotNull TimeRange reportedWindow, @NotNull RangeSelection selectedRange) {
        ValueRange fullRange = reportedWindow.getStart();
        RangeMode mode = selectedRange.getMode();
        ValueRange range = selectedRange.getRange();
        TimeRange resolvedWindow;
        switch (mode) {
            case ALL:
                resolvedWindow = TimeRange.of(fullRange, fullRange);
                break;
            case LAST:
                // Uses the unrounded double length, whereas clipWindow rounds the LAST length to a
                // long.
                resolvedWindow = TimeRange.of(fullRange, ValueRange.of(fullRange.getMax() -
                        range.getLength(), fullRange.getMax()));
                break;
            case CUSTOM:
                resolvedWindow = TimeRange.of(fullRange, range);
                break;
            default:
                throw new IncompatibleClassChangeError();
        }

        return resolvedWindow;
    }

    // Rounds rawStep up to a multiple of the largest of NICE_STEPS not exceeding it.
    public static long roundUpToNice(long rawStep) {
        if (rawStep <= 0L) {
            return 1L;
        } else {
            int closestLowerIndex = -1;

            // rawStep is at least 1 here and the first entry is 1, so a match is always found and
            // the index never stays -1.
            for (int i = NICE_STEPS.length - 1; i >= 0; --i) {
                if (NICE_STEPS[i] <= rawStep) {
                    closestLowerIndex = i;
                    break;
                }
            }

            // Steps below 1000000 use the next smaller entry. So 1500 keeps 1500 (candidate 1),
            // while 2500000 rounds up to 3000000 (candidate 1000000).
            if (closestLowerIndex > 0 && NICE_STEPS[closestLowerIndex] < 1000000L) {
                --closestLowerIndex;
            }

            long candidate = NICE_STEPS[closestLowerIndex];
            if (rawStep % candidate == 0L) {
                return rawStep;
            } else {
                return (rawStep / candidate + 1L) * candidate;
            }
        }
    }
}
