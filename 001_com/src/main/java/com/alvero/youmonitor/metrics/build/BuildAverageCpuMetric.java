/*
 * Report item for a build's average CPU usage in percent, computed by AverageCpuMeasure and stored
 * under a BuildAverageCpuKey.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.ae.aq.timeline.Unit;
import com.alvero.youmonitor.trends2.ReportItem;

public final class BuildAverageCpuMetric extends ReportItem {
    public BuildAverageCpuMetric() {
        super(new BuildAverageCpuKey());
        this.setFunction(new AverageCpuMeasure());
        this.setUnit(Unit.PERCENT);
        this.setName("Build Average CPU Usage");
        this.setAlternateName("Avg. CPU usage");
        this.setDescription("Avg. CPU usage");
    }
}
