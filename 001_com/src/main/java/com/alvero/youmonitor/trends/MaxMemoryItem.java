/*
 * A trend item whose createTrend returns a new BuildMaxMemoryMetric each time it is called.
 */
package com.alvero.youmonitor.trends;

import com.alvero.youmonitor.build.metrics.BuildMaxMemoryMetric;
import com.alvero.youmonitor.trend.Trend;

import org.jetbrains.annotations.NotNull;

class MaxMemoryItem extends TrendsPanel.TrendItem {
    MaxMemoryItem(final TrendsPanel panel, final String text) {
        // The panel argument becomes the enclosing instance of the inner TrendItem superclass.
        panel.super(text);
    }

    @Override
    @NotNull
    protected Trend createTrend() {
        return new BuildMaxMemoryMetric();
    }
}
