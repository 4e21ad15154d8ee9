/*
 * A trend item whose trend comes from a caller-supplied function applied to a stored target
 * object, so one class covers any target.
 */
package com.alvero.youmonitor.trends;

import com.alvero.youmonitor.trend.Trend;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

class TargetItem extends TrendsPanel.TrendItem {
    TargetItem(final TrendsPanel panel, final String text, Function factory, Object trend) {
        // assigned before the super call, which already invokes createTrend()
        trendFactory = factory;
        target = trend;
        panel.super(text);
    }

    private final Function trendFactory;
    private final Object target;

    @Override
    @SuppressWarnings("unchecked")
    @NotNull
    protected Trend createTrend() {
        // Raw Function types make this cast unchecked at compile time, so a non-null factory
        // result that is not a Trend throws ClassCastException here.
        return (Trend) trendFactory.apply(target);
    }
}
