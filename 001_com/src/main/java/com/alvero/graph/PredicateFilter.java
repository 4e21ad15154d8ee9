/*
 * Sample filter that accepts a sample when its timestamp lies in a fixed start/end range and its
 * index passes an optional index filter. Per-index verdicts are memoised in two bit sets, so
 * filter.accept runs at most once per index. getAcceptedCount reports only the distinct indexes
 * accepted by matches calls so far.
 */
package com.alvero.graph;

import app.hash.IntBitSet;
import com.alvero.ui.IndexFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PredicateFilter extends SampleFilter {
    @Nullable
    private final IndexFilter filter;

    private final long startTime;
    private final long endTime;

    @NotNull
    private final IntBitSet accepted;

    @NotNull
    private final IntBitSet rejected;

    public PredicateFilter(@Nullable IndexFilter filter, long startTime, long endTime) {
        this.filter = filter;
        this.startTime = startTime;
        this.endTime = endTime;
        accepted = new IntBitSet();
        rejected = new IntBitSet();
    }

    @Override
    public boolean containsTime(long s) {
        return EventFilter.inRange(startTime, endTime, s);
    }

    /**
     * With no index filter every index is accepted and recorded, so the count becomes the number
     * of distinct in-range indexes seen.
     */
    private boolean acceptIndex(int sampleIdx) {
        if (filter == null) {
            accepted.add(sampleIdx);
            return true;
        }
        if (accepted.contains(sampleIdx))
            return true;

        if (rejected.contains(sampleIdx))
            return false;

        if (filter.accept(sampleIdx)) {
            accepted.add(sampleIdx);

            return true;
        }
        rejected.add(sampleIdx);
        return false;
    }

    @Override
    public boolean matches(long s, int sampleIdx) {
        // Because of short-circuiting, samples outside the time range reach neither cache and are
        // not counted.
        return containsTime(s) && acceptIndex(sampleIdx);
    }

    public int getAcceptedCount() {
        int cardinality = accepted.size();
        return cardinality;
    }
}
