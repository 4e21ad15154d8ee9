/*
 * Sorts object ages, in milliseconds, into fixed ranges built once from a boundary table, plus a
 * separate UNKNOWN_AGE range for objects without allocation data. ofAge picks the first range
 * whose upper bound is above the age. describe turns a range into text, and getIndex gives each
 * range its slot number.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ae.retention.graph.Reachable;
import com.alvero.ae.statistics.TimeLabels;

public class AgeRange implements Reachable {

    /**
     * Range for objects without allocation information.
     */
    public static final AgeRange UNKNOWN_AGE = new AgeRange(-1, -1, 0);
    public static final AgeRange[] EMPTY = {};

    public final long lowerBound;
    public final long upperBound;
    private final int index;

    /**
     * Sized 12 + 1 so there is one range per boundary in the table below: 13 boundaries make 13
     * ranges.
     */
    private static final AgeRange BUCKETS[] = new AgeRange[12 + 1];

    static {
        final int[] boundaries = {
                0, 100, 500, 1000, 2000, 3000, 5000, 10000, 20000, 30000, 40000, 50000,
                60000};
        for (int i = 0; i < boundaries.length; ++i) {
            final long from = boundaries[i];
            // Each range runs from its boundary up to, but not including, the next one, so bucket
            // 0 is [0, 100). The last range, from 60000, is open-ended up to Integer.MAX_VALUE.
            final long to = i < (boundaries.length - 1) ? boundaries[i + 1] : Integer.MAX_VALUE;
            // UNKNOWN_AGE.index is 0, so the ranges get indexes 1 to 13. This works because
            // UNKNOWN_AGE is declared above this block and is already set when the block runs.
            BUCKETS[i] = new AgeRange(from, to, UNKNOWN_AGE.index + (1 + i));
        }
    }

    private AgeRange(long lowerBound, long upperBound, int index) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.index = index;
    }

    @NotNull
    public static AgeRange ofAge(final long age) {
        // Ages of zero or less have no allocation information. For example, age 150 skips [0,100)
        // and returns [100,500). Ages at or above Integer.MAX_VALUE fall through to the throw.
        if (age > 0) {
            for (final AgeRange candidate : BUCKETS) {
                if (age < candidate.upperBound) {
                    return candidate;
                }
            }
            throw new UnexpectedValueException(age);
        }
        return UNKNOWN_AGE;
    }

    @Override
    public boolean isPendingFinalization() {
        return false;
    }

    @NotNull
    public final String describe() {
        if (this == UNKNOWN_AGE) {
            return "Age unknown (no object allocation information)";
        } else {
            // Only the first range starts at 0. It is shown as "Age < 0.1s", because
            // formatMillis(100) gives 0.1s.
            if (lowerBound <= 0) {
                return "Age < " + formatMillis(upperBound);
            } else if (upperBound == Integer.MAX_VALUE) {
                return "Age > " + formatMillis(lowerBound);
            } else {
                return "Age between " + formatMillis(lowerBound) + " and " + formatMillis(upperBound);
            }
        }
    }


    private static String formatMillis(long durationMs) {
        // sub-second durations are shown as fractional seconds
        if (durationMs < 1000) {
            return (durationMs / 1000.) + "s";
        } else {
            return TimeLabels.formatDurationSeconds(durationMs);
        }
    }


    @Override
    public int getIndex(@NotNull Heap heap) {
        return index;
    }

}
