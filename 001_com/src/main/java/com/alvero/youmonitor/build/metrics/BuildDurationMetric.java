/*
 * Duration trend whose value for each build is the duration that BuildDurationFunction reads.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

public final class BuildDurationMetric extends DurationTrend
{
    public BuildDurationMetric() {
        super(new BuildDurationTrend());
        this.setFunction(new BuildDurationFunction());
        this.setTitle("Build Duration");
    }
}
