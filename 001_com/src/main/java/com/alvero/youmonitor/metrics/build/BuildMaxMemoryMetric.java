/*
 * Report item for a build's peak memory in bytes, computed by MaxMemoryMeasure and stored under a
 * BuildMaxMemoryKey.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.ae.aq.timeline.Unit;
import com.alvero.youmonitor.trends2.ReportItem;

public final class BuildMaxMemoryMetric extends ReportItem {
    public BuildMaxMemoryMetric() {
        super(new BuildMaxMemoryKey());
        this.setFunction(new MaxMemoryMeasure());
        this.setUnit(Unit.BYTE);
        this.setName("Build Max. Memory");
        this.setAlternateName("Max. memory");
        this.setDescription("Max. memory");
    }
}
