/*
 * Builds a duration trend for one Ant target, using its name both as the key the function matches
 * and in the trend's title.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

import org.jetbrains.annotations.NotNull;

public final class AntTargetDurationMetric extends DurationTrend
{
    public AntTargetDurationMetric(@NotNull AntTarget antTarget) {
        super(antTarget);
        this.setFunction(new AntTargetNameFunction(antTarget.target));
        this.setCustomTitle("Ant Target Duration: " + antTarget.target);
    }
}
