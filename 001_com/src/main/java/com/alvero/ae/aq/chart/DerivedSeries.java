/*
 * Abstract plot whose values are derived from another plot. It copies that plot's axis, color,
 * label and stroke, keeps both plots on the same record source, and turns the step between each
 * pair of consecutive records into a value through weightedDelta.
 */
package com.alvero.ae.aq.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

public abstract class DerivedSeries<RecordType> extends Plot<RecordType> {
    @NotNull
    private final Plot<RecordType> source2;

    protected DerivedSeries(@NotNull Plot<RecordType> source) {
        super(source.axis, source.color, source.label);
        if (source == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        source2 = source;
        setStroke(source.getStroke());
    }

    /**
     * Receives a non-negative increase dy and the timestamp difference dt between two adjacent
     * records.
     */
    protected abstract long weightedDelta(long dy, long dt);

    @Override
    public final void setSource(@NotNull RecordSource<RecordType> newSource) {
        if (newSource == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.setSource(newSource);
        source2.setSource(newSource);
    }

    // Increase of the underlying plot since the previous record, together with the elapsed time; decreases count as zero.
    @Override
    public long valueAt(int index) {
        Preconditions2.requireNonNegative(index);
        if (index == 0) {
            return 0;
        }
        int prev = index - 1;
        // E.g. values 10 then 25 with timestamps 1000 and 1400 give weightedDelta(15, 400); values
        // 25 then 10 return 0 without calling it.
        long value = source2.valueAt(index) - source2.valueAt(prev);
        if (value < 0) {
            return 0;
        }
        RecordSource<RecordType> source = Preconditions2.requireNonNull(this.source);
        long dt = source.getTimestamp(index) - source.getTimestamp(prev);
        return weightedDelta(value, dt);
    }
}
