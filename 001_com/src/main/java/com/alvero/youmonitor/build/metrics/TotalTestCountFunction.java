/*
 * Reads the total test count from a build's test results and returns it as a Long from evaluate.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.trend.SetCollector;

import org.jetbrains.annotations.NotNull;

public final class TotalTestCountFunction extends SetCollector
{
    @NotNull
    public Long readTotalTestCount(@NotNull Build build) {
        // The count is widened to long and boxed before it is returned.
        return (long) build.getTestResults().getTotalCount();
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull Build build) {
        return this.readTotalTestCount(build);
    }
}
