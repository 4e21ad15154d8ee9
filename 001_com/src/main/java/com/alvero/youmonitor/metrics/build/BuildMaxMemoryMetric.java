package com.alvero.youmonitor.metrics.build;

import com.alvero.common.format.units.ValueUnit;
import com.alvero.youmonitor.trends2.ReportItem;

/**
 * Reports peak memory across a build's telemetry in bytes.
 */
public final class BuildMaxMemoryMetric extends ReportItem {
    public BuildMaxMemoryMetric() {
        super(new BuildMaxMemoryKey());
        this.setFunction(new MaxMemoryMeasure());
        this.setUnit(ValueUnit.BYTE);
        this.setTitle("Build Max. Memory");
        this.setShortTitle("Max. memory");
    }
}
