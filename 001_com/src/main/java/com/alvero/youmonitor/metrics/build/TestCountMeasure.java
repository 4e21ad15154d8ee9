/*
 * Reports the total number of tests in a build, read from the build's test summary.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.metrics.MetricCollector;

public final class TestCountMeasure extends MetricCollector {
    public TestCountMeasure() {
    }

    @NotNull
    public Long computeTestCount(@NotNull BuildInfo buildInfo) {
        // The cast widens the count to long so it can be returned as a Long.
        return (long) buildInfo.getTestSummary().getTotalCount();
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull BuildInfo buildInfo) {
        return this.computeTestCount(buildInfo);
    }
}
