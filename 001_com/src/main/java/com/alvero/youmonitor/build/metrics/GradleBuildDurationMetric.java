/*
 * Duration trend for one Gradle root project. It installs a GradleBuildDurationKey for the info's
 * project and labels the trend with it.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

import org.jetbrains.annotations.NotNull;

public final class GradleBuildDurationMetric extends DurationTrend {
  public GradleBuildDurationMetric(@NotNull GradleBuildDurationTrend info) {
    super(info);
    setFunction(new GradleBuildDurationKey(info.project));
    setName("Gradle Build Duration: " + info.project);
  }
}
