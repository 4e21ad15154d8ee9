/*
 * Holds allocation counts as a per-thread total array plus a map from call node id to per-thread
 * values, and answers Metric queries from them. setData swaps both at once, and class-set queries
 * ignore the class.
 */
package com.alvero.appcontext;

import app.hash.IntObjectMap;
import app.hash.LongArray;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.Metric;
import app.hash.LongList;

public abstract class ObjectCountMetric extends Metric {
    @NotNull
    private LongArray counts;
    @NotNull
    private IntObjectMap<LongList> nodeValues;

    public ObjectCountMetric(@NotNull LongArray intArray, @NotNull IntObjectMap<LongList> nodeValues) {
        super();
        this.counts = intArray;
        this.nodeValues = nodeValues;
    }

    @NotNull
    public LongArray getCounts() {
        return this.counts;
    }

    @NotNull
    public IntObjectMap<LongList> getLookup() {
        return this.nodeValues;
    }

    /**
     * Both holders are replaced together so that totals and node values come from the same data.
     */
    public void setData(@NotNull LongArray intArray, @NotNull IntObjectMap<LongList> nodeValues) {
        this.counts = intArray;
        this.nodeValues = nodeValues;
    }

    @Override
    public long getTotal(int threadIndex) {
        // Indexes past the end of the array read as 0, so with three thread totals, index 5 gives
        // 0.
        return threadIndex < this.counts.size() ? this.counts.get(threadIndex) : 0L;
    }

    @Override
    public long getValue(@NotNull ClassSet targetClass, int threadIndex) {
        return getTotal(threadIndex);
    }

    @Override
    public final long getValue(@NotNull CallNode reference, int threadIndex) {
        // A call node with no stored values counts as 0.
        LongList values = this.nodeValues.get(reference.id);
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
