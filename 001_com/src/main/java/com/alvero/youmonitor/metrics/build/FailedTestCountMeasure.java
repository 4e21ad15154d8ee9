/*
 * Reports how many tests failed in a build, read from the build's test summary.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.metrics.MetricCollector;

public final class FailedTestCountMeasure extends MetricCollector {
    public FailedTestCountMeasure() {
    }

    @NotNull
    public Long computeFailedTestCount(@NotNull BuildInfo buildInfo) {
        // The cast widens the count to long so it can be returned as a Long.
        return (long) buildInfo.getTestSummary().getFailedCount();
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull BuildInfo buildInfo) {
        return this.computeFailedTestCount(buildInfo);
    }
}
