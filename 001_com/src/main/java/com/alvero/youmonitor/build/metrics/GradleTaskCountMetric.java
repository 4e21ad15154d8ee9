/*
 * Count trend for one Gradle task. It installs a GradleTaskCountKey from the info's project and
 * task and names the trend "project:task".
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

import org.jetbrains.annotations.NotNull;

public final class GradleTaskCountMetric extends CountTrend {
  public GradleTaskCountMetric(@NotNull GradleTaskCountTrend info) {
    super(info);
    setFunction(new GradleTaskCountKey(info.project, info.task));
    setName("Gradle Task Count: " + info.project + ":" + info.task);
  }
}
