/*
 * Plugs BuildMaxMemoryFunction into a trend built on BuildMaxMemoryUsageTrend, measured in bytes
 * with a full and a short title.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.common.allocation.units.MeasureUnit;
import com.alvero.youmonitor.trend.Trend;

public final class BuildMaxMemoryMetric extends Trend
{
    public BuildMaxMemoryMetric() {
        super(new BuildMaxMemoryUsageTrend());
        this.setFunction(new BuildMaxMemoryFunction());
        this.setUnit(MeasureUnit.BYTE);
        this.setTitle("Build Max. Memory");
        this.setShortTitle("Max. memory");
    }
}
