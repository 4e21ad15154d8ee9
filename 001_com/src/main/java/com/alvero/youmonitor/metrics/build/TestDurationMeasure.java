/*
 * Reports the total time spent in tests for a build, read straight from the build's test summary.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.metrics.MetricCollector;

public final class TestDurationMeasure extends MetricCollector {
    public TestDurationMeasure() {
    }

    @NotNull
    public Long computeTestDuration(@NotNull BuildInfo buildInfo) {
        return buildInfo.getTestSummary().getTotalDuration();
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull BuildInfo buildInfo) {
        // Returns the same value as computeTestDuration, as the Object the collector contract
        // expects.
        return this.computeTestDuration(buildInfo);
    }
}
