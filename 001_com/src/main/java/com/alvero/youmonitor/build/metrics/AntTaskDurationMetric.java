/*
 * Builds a duration trend for one Ant task, matching records by task name through
 * AntTaskKeyFunction and titled after that name.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

import org.jetbrains.annotations.NotNull;

public final class AntTaskDurationMetric extends DurationTrend
{
    public AntTaskDurationMetric(@NotNull AntTaskDuration task) {
        super(task);
        this.setFunction(new AntTaskKeyFunction(task.task));
        this.setCustomTitle("Ant Task Duration: " + task.task);
    }
}
