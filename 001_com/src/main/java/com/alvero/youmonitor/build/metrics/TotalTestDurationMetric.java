/*
 * Duration trend over the summed test time of each build, computed by TotalTestDurationFunction,
 * with a custom title and no short title.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

public final class TotalTestDurationMetric extends DurationTrend
{
    public TotalTestDurationMetric() {
        super(new TotalTestDurationTrend());
        this.setFunction(new TotalTestDurationFunction());
        this.setCustomTitle("Total Test Duration");
    }
}
