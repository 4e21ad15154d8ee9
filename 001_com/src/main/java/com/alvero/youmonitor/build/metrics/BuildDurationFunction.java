/*
 * Reports a build's own duration unchanged from Build.getDuration, so evaluate gives one Long
 * value per build.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.trend.SetCollector;

import org.jetbrains.annotations.NotNull;

public class BuildDurationFunction extends SetCollector
{
    @NotNull
    public Long readBuildDuration(@NotNull Build build) {
        return build.getDuration();
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull Build build) {
        return this.readBuildDuration(build);
    }
}
