/*
 * Count trend built on TotalTestCountTrend whose value comes from TotalTestCountFunction, with a
 * full and a short title.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

public final class TotalTestCountMetric extends CountTrend
{
    public TotalTestCountMetric() {
        super(new TotalTestCountTrend());
        this.setFunction(new TotalTestCountFunction());
        this.setTitle("Total Test Count");
        this.setShortTitle("Total test count");
    }
}
