package com.alvero.appcontext;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.Metric;
import app.hash.LongList;

/**
 * Per-thread totals in counts and per-call-node value lists keyed by node id.
 */
public abstract class ObjectCountMetric extends Metric {
    @NotNull
    private a.a.at counts;
    @NotNull
    private a.a.ak<LongList> nodeValues;

    public ObjectCountMetric(@NotNull a.a.at intArray, @NotNull a.a.ak<LongList> nodeValues) {
        super();
        this.counts = intArray;
        this.nodeValues = nodeValues;
    }

    @NotNull
    public a.a.at getCounts() {
        return this.counts;
    }

    @NotNull
    public a.a.ak<LongList> getLookup() {
        return this.nodeValues;
    }

    public void setData(@NotNull a.a.at intArray, @NotNull a.a.ak<LongList> nodeValues) {
        this.counts = intArray;
        this.nodeValues = nodeValues;
    }

    @Override
    public long getTotal(int threadIndex) {
        // Thread indexes beyond the stored totals read as 0 rather than failing.
        return threadIndex < this.counts.size() ? this.counts.get(threadIndex) : 0L;
    }

    @Override
    public long getValue(@NotNull ClassSet targetClass, int threadIndex) {
        return getTotal(threadIndex);
    }

    @Override
    public final long getValue(@NotNull CallNode reference, int threadIndex) {
        // Call nodes with no recorded values read as 0.
        LongList values = this.nodeValues.T(reference.id);
        if (values != null) {
            return values.get(threadIndex);
        }
        return 0L;
    }

    @Override
    public long getValue(@NotNull ClassSet targetClass, @NotNull CallNode reference, int threadIndex) {
        return getValue(reference, threadIndex);
    }
}
