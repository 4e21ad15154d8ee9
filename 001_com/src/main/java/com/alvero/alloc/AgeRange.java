/*
 * Maps an object's age in milliseconds to one of a fixed set of age buckets, each with a display
 * label and an index, plus an UNKNOWN range for ages that are zero or negative. forAge scans the
 * buckets in ascending order and returns the first whose upper bound exceeds the age, and getLabel
 * and getIndex then describe the chosen range.
 */
package com.alvero.alloc;

import com.alvero.ak.aa.dominator.Retainable;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.util2.UnsupportedOsException;

import org.jetbrains.annotations.NotNull;

public class AgeRange implements Retainable {
    /**
     * Index -1 here puts the buckets at 0 and up, since each bucket's index is UNKNOWN.index + i +
     * 1.
     */
    public static final AgeRange   UNKNOWN = new AgeRange(-1, -1, 0);
    public static final AgeRange[] EMPTY   = new AgeRange[0];

    private static final AgeRange[] BUCKETS;
    static {
        int[] ranges = new int[]{
            0, 100, 500, 1000, 2000, 3000, 5000, 10000, 20000, 30000, 40000, 50000, 60000,
        };
        BUCKETS = new AgeRange[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            // Each bucket spans from ranges[i] up to but not including ranges[i + 1], and the last
            // one, from 60000, ends at Integer.MAX_VALUE.
            BUCKETS[i] = new AgeRange(ranges[i], (i < ranges.length - 1) ? ranges[i + 1] : Integer.MAX_VALUE, UNKNOWN.index + i + 1);
        }
    }

    public final long minAge;
    public final long maxAge;
    private final int index;

    private AgeRange(long minAge, long maxAge, int index) {
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.index = index;
    }

    @NotNull
    public static AgeRange forAge(long ageInMillis) {
        // Example: 750 is not below the 100 or 500 bounds, so it lands in the bucket from 500 to
        // 1000. An age of 0 gives UNKNOWN, and ages at or above Integer.MAX_VALUE match no bucket
        // and reach the throw.
        if (ageInMillis > 0) {
            for (AgeRange range: BUCKETS) {
                if (ageInMillis < range.maxAge) {
                    return range;
                }
            }
        } else {
            return UNKNOWN;
        }
        throw new UnsupportedOsException(ageInMillis);
    }

    @NotNull public final String getLabel() {
        String result;
        if (this == UNKNOWN) {
            result = "Age unknown (no object allocation information)";
        } else if (minAge <= 0) {
            result = "Age < " + formatAge(maxAge);
        } else if (maxAge == Integer.MAX_VALUE) {
            result = "Age > " + formatAge(minAge);
        } else {
            result = "Age between " + formatAge(minAge) + " and " + formatAge(maxAge);
        }

        return result;
    }

    private static String formatAge(long ageInMillis) {
        // Example: 100 becomes 0.1s.
        if (ageInMillis < 1000) return ageInMillis / 1e3 + "s";
        return ValueFormatter2.formatSeconds(ageInMillis);
    }

    @Override
    public int getIndex(@NotNull HeapSnapshot snapshot) {

        return index;
    }

    @Override public boolean isPinned() {
        return false;
    }
}
