/*
 * A trend item whose createTrend supplies a new TotalTestCountMetric on each call.
 */
package com.alvero.youmonitor.trends;

import com.alvero.youmonitor.build.metrics.TotalTestCountMetric;
import com.alvero.youmonitor.trend.Trend;

import org.jetbrains.annotations.NotNull;

class TotalTestCountItem extends TrendsPanel.TrendItem {
    TotalTestCountItem(final TrendsPanel panel, final String text) {
        // This is a qualified super call, since TrendItem needs an enclosing TrendsPanel instance.
        panel.super(text);
    }

    @Override
    @NotNull
    protected Trend createTrend() {
        return new TotalTestCountMetric();
    }
}
