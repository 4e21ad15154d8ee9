/*
 * A trend item whose createTrend returns a new TotalTestDurationMetric every time.
 */
package com.alvero.youmonitor.trends;

import com.alvero.youmonitor.build.metrics.TotalTestDurationMetric;
import com.alvero.youmonitor.trend.Trend;

import org.jetbrains.annotations.NotNull;

class TotalTestDurationItem extends TrendsPanel.TrendItem {
    TotalTestDurationItem(final TrendsPanel panel, final String text) {
        panel.super(text);
    }

    @Override
    @NotNull
    protected Trend createTrend() {
        // A fresh metric per call means trends from separate createTrend calls never share one
        // metric object.
        return new TotalTestDurationMetric();
    }
}
