package com.alvero.youmonitor.metrics.build;

import com.alvero.common.format.units.ValueUnit;
import com.alvero.youmonitor.trends2.ReportItem;

/**
 * Reports the mean CPU usage of a build as a percent value.
 */
public final class BuildAverageCpuMetric extends ReportItem {
    public BuildAverageCpuMetric() {
        super(new BuildAverageCpuKey());
        this.setFunction(new AverageCpuMeasure());
        this.setUnit(ValueUnit.PERCENT);
        this.setTitle("Build Average CPU Usage");
        this.setShortTitle("Avg. CPU usage");
    }
}
