/*
 * Finds a build's peak memory by taking the largest com.alvero.memory maximum over its telemetry
 * samples.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.metrics.MetricCollector;
import com.alvero.youmonitor.chart.Timeline;
import java.util.Collection;

public class MaxMemoryMeasure extends MetricCollector {
    public MaxMemoryMeasure() {
    }

    @NotNull
    public Long computeMaxMemory(@NotNull BuildInfo buildInfo) {
        Collection<? extends Timeline> samples = buildInfo.getTelemetrySamples();
        // A build with no samples reports 0 without entering the loop.
        if (samples.size() == 0) {
            return 0L;
        }

        // Starting at 0 means the result is never below 0: sample maxima 100, 250 and 180 give
        // 250.
        long memoryMax = 0L;
        for (Timeline sample : samples) {
            memoryMax = Math.max(memoryMax, sample.getSummary().getMax("com.alvero.memory"));
        }

        return memoryMax;
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull BuildInfo buildInfo) {
        return this.computeMaxMemory(buildInfo);
    }
}
