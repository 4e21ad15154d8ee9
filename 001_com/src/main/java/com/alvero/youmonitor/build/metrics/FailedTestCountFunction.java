/*
 * Reads the failed test count from a build's test results and returns it as a Long from evaluate.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.trend.SetCollector;

import org.jetbrains.annotations.NotNull;

public final class FailedTestCountFunction extends SetCollector
{
    @NotNull
    public Long readFailedTestCount(@NotNull Build build) {
        // The count is widened to long and boxed, so evaluate yields a Long.
        return (long) build.getTestResults().getFailedCount();
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull Build build) {
        return this.readFailedTestCount(build);
    }
}
