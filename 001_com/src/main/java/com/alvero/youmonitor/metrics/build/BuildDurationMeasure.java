/*
 * Reports a build's own duration as the metric value, taken straight from BuildInfo with no
 * further computation.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.metrics.MetricCollector;

public class BuildDurationMeasure extends MetricCollector {
    public BuildDurationMeasure() {
    }

    @NotNull
    public Long computeBuildDuration(@NotNull BuildInfo buildInfo) {
        return buildInfo.getDuration();
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull BuildInfo buildInfo) {
        // Returns the same value as computeBuildDuration, as the Object the collector contract
        // expects.
        return this.computeBuildDuration(buildInfo);
    }
}
