/*
 * Duration trend for one Gradle task. It installs a GradleTaskDurationKey from the info's project
 * and task and names the trend "project:task".
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

import org.jetbrains.annotations.NotNull;

public final class GradleTaskDurationMetric extends DurationTrend {
  public GradleTaskDurationMetric(@NotNull GradleTaskDurationTrend info) {
    super(info);
    setFunction(new GradleTaskDurationKey(info.project, info.task));
    setName("Gradle Task Duration: " + info.project + ":" + info.task);
  }
}
