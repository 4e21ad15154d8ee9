/*
 * Plugs FailedTestCountFunction into a trend built on FailedTestCountTrend, with absolute units
 * and both a full and a short title.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.common.allocation.units.MeasureUnit;
import com.alvero.youmonitor.trend.Trend;

public final class FailedTestCountMetric extends Trend
{
    public FailedTestCountMetric() {
        super(new FailedTestCountTrend());
        this.setFunction(new FailedTestCountFunction());
        this.setUnit( MeasureUnit.ABSOLUTE);
        this.setTitle("Failed Test Count");
        this.setShortTitle("Failed test count");
    }
}
