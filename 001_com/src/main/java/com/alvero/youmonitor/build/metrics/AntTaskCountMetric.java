/*
 * Builds a count trend for one Ant task, counting events through AntTaskNameFunction keyed by the
 * task name and titled after it.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

import org.jetbrains.annotations.NotNull;

public final class AntTaskCountMetric extends CountTrend
{
    public AntTaskCountMetric(@NotNull AntTask task) {
       super(task);
       this.setFunction(new AntTaskNameFunction(task.task));
       this.setCustomTitle("Ant Task Count: " + task.task);
    }
}
