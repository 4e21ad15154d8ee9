/*
 * A trend item counting failed tests, where createTrend hands back a separate
 * FailedTestCountMetric on each call.
 */
package com.alvero.youmonitor.trends;

import com.alvero.youmonitor.build.metrics.FailedTestCountMetric;
import com.alvero.youmonitor.trend.Trend;

import org.jetbrains.annotations.NotNull;

class FailedTestCountItem extends TrendsPanel.TrendItem {
    FailedTestCountItem(final TrendsPanel panel, final String text) {
        panel.super(text);
    }

    @Override
    @NotNull
    protected Trend createTrend() {
        // A new instance is returned per call, so no metric object is reused between trends.
        return new FailedTestCountMetric();
    }
}
