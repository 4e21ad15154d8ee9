/*
 * Sample filter over a list of time ranges kept in parallel arrays, each bound to one index or to
 * any index. add appends a range and widens the overall min/max span and the index set.
 * containsTime checks only that overall span, so it is also true in gaps between ranges. matches
 * needs a single range that both contains the timestamp and is bound to the sample's index.
 */
package com.alvero.graph;

import app.hash.IntBitSet;
import app.hash.IntBuffer;
import app.hash.ValueArray;

import org.jetbrains.annotations.NotNull;

/**
 * Time ranges, each bound to one index or to any index ({@link #ANY_THREAD}).
 */
public final class TimeRangeFilter2 extends SampleFilter {

    static final int ANY_THREAD = -1;

    @NotNull
    private final ValueArray starts = new ValueArray();

    @NotNull
    private final ValueArray ends = new ValueArray();

    /**
     * Entry i belongs to the range at position i in starts and ends.
     */
    @NotNull
    private final IntBuffer threadIds = new IntBuffer();

    /**
     * The smallest start of all ranges.
     */
    private long minStart = Long.MAX_VALUE;

    /**
     * The largest end of all ranges.
     */
    private long maxEnd = Long.MIN_VALUE;

    /**
     * Indexes bound to at least one range, used to reject a sample before scanning. It is skipped
     * once any range applies to all indexes.
     */
    @NotNull
    private final IntBitSet sampleIds = new IntBitSet();

    private boolean hasAllSamples = false;

    public void add(long tsStart, long tsEnd, int kindIdx) {
        starts.append(tsStart);
        ends.append(tsEnd);
        threadIds.add(kindIdx);
        if (kindIdx == ANY_THREAD) {
            hasAllSamples = true;
        } else {
            sampleIds.add(kindIdx);
        }

        minStart = Math.min(minStart, tsStart);
        maxEnd = Math.max(maxEnd, tsEnd);
    }

    @Override
    public boolean containsTime(long s) {
        return EventFilter.inRange(minStart, maxEnd, s);
    }

    @Override
    public boolean matches(long s, int sampleIdx) {
        final int intCount = starts.size();
        if (intCount == 0)
            return false;

        // Example: ranges [0,10] for index 3 and [5,20] for any index. hasAllSamples is then true,
        // and sample 4 at time 7 matches through the second range.
        if (!hasAllSamples && !sampleIds.contains(sampleIdx))
            return false;

        // Linear scan that stops at the first range matching both time and index.
        for (int i = 0; i < intCount; i++) {
            final long tsStart = starts.get(i);
            final int kindIdx = threadIds.get(i);
            if (EventFilter.inRange(tsStart, ends.get(i), s) &&
                (kindIdx == ANY_THREAD || kindIdx == sampleIdx)
            )
                return true;
        }
        return false;
    }
}
