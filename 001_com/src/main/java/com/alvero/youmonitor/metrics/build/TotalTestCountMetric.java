/*
 * Count section for the total number of tests per build, keyed by TestCountKey and filled by
 * TestCountMeasure.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.trends2.CountSection;

public final class TotalTestCountMetric extends CountSection {
    public TotalTestCountMetric() {
        super(new TestCountKey());
        this.setFunction(new TestCountMeasure());
        this.setName("Total Test Count");
        this.setAlternateName("Total test count");
    }
}
