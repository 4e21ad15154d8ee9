/*
 * One time slot: a timestamp plus a fixed-length array of long values indexed by Column.index.
 * Reads past the end give -1, the marker TimeSeriesBuilder stores for a missing reading, while
 * writes past the end throw.
 */
package com.alvero.youmonitor.timeseries;

import org.jetbrains.annotations.NotNull;

public class Sample {

    final long ts;
    @NotNull private final long[] values;

    public Sample(long ts, int size) {
        this.ts = ts;
        values = new long[size];
    }

    void setValue(int index, long value) {
        values[index] = value;
    }

    public long getValue(int index) {
        // A negative index still throws.
        return index < values.length ? values[index] : -1;
    }

    void addValue(int index, long delta) {
        values[index] += delta;
    }

    void copyFrom(@NotNull Sample upstream) {
        // Copies as many values as this sample holds, so positions the upstream lacks become -1;
        // the timestamp stays unchanged.
        for (int i = 0; i < values.length; i++) {
            values[i] = upstream.getValue(i);
        }
    }
}
