/*
 * Defines a ratio metric built from a wait-time series and a wait-count series, reported as
 * average wait time. It has fixed scale, factor, aggregation and display mode, and its labels are
 * static so the monitor class table can reuse them.
 */
package com.alvero.monitors;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.RatioMetric;
import com.alvero.ui.ValueDisplayMode;

final class CombinedSeries extends RatioMetric {

    public CombinedSeries(@NotNull WaitTimeSeries timeSeries, @NotNull WaitCountSeries countSeries) {
        super(timeSeries, countSeries);
    }

    @Override
    public long getScale() {
        return 1_000_000L;
    }

    @Override
    public int getFactor() {
        return 1;
    }

    @Override
    public Metric.Aggregation getAggregation() {
        return Metric.Aggregation.OTHER;
    }

    @Override
    @NotNull
    public ValueDisplayMode getValueMode() {
        ValueDisplayMode mode = ValueDisplayMode.VALUE_AS_IS;
        if (mode == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return mode;
    }

    /**
     * Static so the monitor class table can name its average column with the same text this metric
     * returns as its name.
     */
    @NotNull
    public static String waitTimeLabel() {
        return "Avg. wait time (ms)";
    }

    @Override
    @NotNull
    public String getName() {
        String waitTimeLabel = waitTimeLabel();
        if (waitTimeLabel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return waitTimeLabel;
    }

    /**
     * Also shared: the class table uses it as the average column's header, and getDescription
     * returns it here.
     */
    @NotNull
    public static String monitorWaitTimeLabel() {
        return "Avg. monitor wait time";
    }

    @Override
    @NotNull
    public String getDescription() {
        String monitorWaitTimeLabel = monitorWaitTimeLabel();
        if (monitorWaitTimeLabel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return monitorWaitTimeLabel;
    }
}
