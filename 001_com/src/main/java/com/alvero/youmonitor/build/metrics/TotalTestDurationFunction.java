/*
 * Returns the total test duration from a build's test results, unchanged, as the value of
 * evaluate.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.trend.SetCollector;

import org.jetbrains.annotations.NotNull;

public final class TotalTestDurationFunction extends SetCollector
{
    @NotNull
    public Long readTotalTestDuration(@NotNull Build build) {
        // No conversion is applied, so the unit is whatever the test results report.
        return build.getTestResults().getTotalDuration();
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull Build build) {
        return this.readTotalTestDuration(build);
    }
}
