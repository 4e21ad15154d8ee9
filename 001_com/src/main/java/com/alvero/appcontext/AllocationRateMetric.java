/*
 * Reports allocation rates by returning the counts of a base AllocationMetric unchanged and
 * exposing the session duration as the divisor. setMinInterval must run before the divisor means
 * anything, because it is 0 until then. Name and description follow the AllocationSource given at
 * construction.
 */
package com.alvero.appcontext;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.SessionInfo;

public final class AllocationRateMetric extends Metric {
    @NotNull
    private final AllocationMetric base;
    @NotNull
    private final AllocationSource kind;
    private long minInterval;

    public AllocationRateMetric(@NotNull AllocationMetric baseMetric, @NotNull AllocationSource allocationMetricType) {
        super();
        this.base = baseMetric;
        this.kind = allocationMetricType;
    }

    public void setMinInterval(@NotNull SessionInfo intervalSeconds) {
        // Clamps the duration to at least 1 so the divisor is never zero. A session duration of 0
        // gives 1, and one of 120 gives 120.
        this.minInterval = Math.max(1L, intervalSeconds.getDuration());
    }

    @Override
    public long getDivisor() {
        return this.minInterval;
    }

    @Override
    public long getTotal(int threadIndex) {
        return this.base.getTotal(threadIndex);
    }

    @Override
    public long getValue(@NotNull ClassSet targetClass, int threadIndex) {
        // The class set is ignored: for any classes the value is the base metric's total for that
        // thread.
        return getTotal(threadIndex);
    }

    @Override
    public long getValue(@NotNull CallNode reference, int threadIndex) {
        return this.base.getValue(reference, threadIndex);
    }

    @Override
    public long getValue(@NotNull ClassSet targetClass, @NotNull CallNode reference, int threadIndex) {
        // Likewise drops the class set and returns the base value for the call node.
        return getValue(reference, threadIndex);
    }

    @Override
    @NotNull
    public String getName() {
        String description = unitOf(this.kind);
        return description;
    }

    @Override
    @NotNull
    public String getDescription() {
        String result = describeKind(this.kind);
        return result;
    }

    @Override
    public boolean isCount() {
        // Marks this metric as a rate rather than a count, unlike AllocationCountMetric.
        return false;
    }

    @NotNull
    public static String unitOf(AllocationSource allocationMetricType) {
        return switch (allocationMetricType) {
            case ALVERO -> {
                yield "Objects / sec";
            }
            case JFR -> {
                yield "Samples / sec";
            }
        };
    }

    @NotNull
    public static String describeKind(AllocationSource allocationMetricType) {
        return switch (allocationMetricType) {
            case ALVERO -> {
                yield "Average number of objects created per second during this allocation profiling session\n(i.e. the number of objects divided by the session duration)";
            }
            case JFR -> {
                yield "Average number of object allocation samples per second";
            }
        };
    }
}
