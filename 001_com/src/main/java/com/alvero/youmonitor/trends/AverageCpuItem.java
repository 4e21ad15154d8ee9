/*
 * A panel item whose createTrend returns a new average CPU usage metric on every call.
 */
package com.alvero.youmonitor.trends;

import com.alvero.youmonitor.build.metrics.BuildAverageCpuUsageMetric;
import com.alvero.youmonitor.trend.Trend;

import org.jetbrains.annotations.NotNull;

class AverageCpuItem extends TrendsPanel.TrendItem {
    AverageCpuItem(final TrendsPanel panel, final String text) {
        // TrendItem is an inner class of TrendsPanel, so panel is its enclosing instance.
        panel.super(text);
    }

    @Override
    @NotNull
    protected Trend createTrend() {
        return new BuildAverageCpuUsageMetric();
    }
}
