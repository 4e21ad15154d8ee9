/*
 * Computes a build's mean CPU value by averaging the per-sample averages of the com.alvero.cpu
 * series across its telemetry samples.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.metrics.MetricCollector;
import com.alvero.youmonitor.chart.Timeline;
import java.util.Collection;

public class AverageCpuMeasure extends MetricCollector {
    public AverageCpuMeasure() {
    }

    @NotNull
    public Long computeAverageCpu(@NotNull BuildInfo buildInfo) {
        Collection<? extends Timeline> samples = buildInfo.getTelemetrySamples();
        int sampleCount = samples.size();
        // Returning early keeps the division below from dividing by zero when a build has no
        // samples.
        if (sampleCount == 0) {
            return 0L;
        }

        // Mean of the per-sample CPU values
        long cpuSum = 0L;
        for (Timeline sample : samples) {
            cpuSum += sample.getSummary().getAverage("com.alvero.cpu");
        }

        // Long division truncates: samples averaging 10, 20 and 25 sum to 55, and 55 / 3 gives 18.
        return cpuSum / sampleCount;
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull BuildInfo buildInfo) {
        return this.computeAverageCpu(buildInfo);
    }
}
