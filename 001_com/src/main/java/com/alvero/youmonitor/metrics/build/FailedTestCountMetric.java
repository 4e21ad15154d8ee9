package com.alvero.youmonitor.metrics.build;

import com.alvero.common.format.units.ValueUnit;
import com.alvero.youmonitor.trends2.ReportItem;

/**
 * Reports failed tests as a plain count with the ABSOLUTE unit.
 */
public final class FailedTestCountMetric extends ReportItem {
    public FailedTestCountMetric() {
        super(new FailedTestCountKey());
        this.setFunction(new FailedTestCountMeasure());
        this.setUnit(ValueUnit.ABSOLUTE);
        this.setTitle("Failed Test Count");
        this.setShortTitle("Failed test count");
    }
}
