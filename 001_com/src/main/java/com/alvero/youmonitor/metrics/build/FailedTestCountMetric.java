/*
 * Report item for failed tests per build as an absolute count, with FailedTestCountMeasure
 * supplying the value.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.ae.aq.timeline.Unit;
import com.alvero.youmonitor.trends2.ReportItem;

public final class FailedTestCountMetric extends ReportItem {
    public FailedTestCountMetric() {
        super(new FailedTestCountKey());
        this.setFunction(new FailedTestCountMeasure());
        this.setUnit(Unit.ABSOLUTE);
        this.setName("Failed Test Count");
        this.setAlternateName("Failed test count");
        this.setDescription("Failed test count");
    }
}
