/*
 * Duration section for the total test time per build, keyed by TestDurationKey and filled by
 * TestDurationMeasure.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.trends2.DurationSection;

public final class TotalTestDurationMetric extends DurationSection {
    public TotalTestDurationMetric() {
        super(new TestDurationKey());
        this.setFunction(new TestDurationMeasure());
        this.setName("Total Test Duration");
    }
}
