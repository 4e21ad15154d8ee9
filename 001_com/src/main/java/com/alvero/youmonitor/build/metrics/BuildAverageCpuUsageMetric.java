/*
 * Plugs AverageCpuUsageFunction into a trend built on BuildAvgCpuUsageTrend, reported in percent
 * with both a full and a short title.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.common.allocation.units.MeasureUnit;
import com.alvero.youmonitor.trend.Trend;

public final class BuildAverageCpuUsageMetric extends Trend
{
    public BuildAverageCpuUsageMetric() {
        super(new BuildAvgCpuUsageTrend());
        this.setFunction(new AverageCpuUsageFunction());
        this.setUnit(MeasureUnit.PERCENT);
        this.setTitle("Build Average CPU Usage");
        this.setShortTitle("Avg. CPU usage");
    }
}
