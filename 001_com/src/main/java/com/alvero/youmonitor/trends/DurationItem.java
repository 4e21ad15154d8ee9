/*
 * A trend item for build duration, where each createTrend call makes a new BuildDurationMetric.
 */
package com.alvero.youmonitor.trends;

import com.alvero.youmonitor.build.metrics.BuildDurationMetric;
import com.alvero.youmonitor.trend.Trend;

import org.jetbrains.annotations.NotNull;

class DurationItem extends TrendsPanel.TrendItem {
    DurationItem(final TrendsPanel panel, final String text) {
        // This enclosing-instance super call makes the item belong to the given panel.
        panel.super(text);
    }

    @Override
    @NotNull
    protected Trend createTrend() {
        return new BuildDurationMetric();
    }
}
