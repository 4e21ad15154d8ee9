/*
 * Count trend for one Gradle root project. It installs a GradleBuildKey for the info's project and
 * names the trend after that project.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

import org.jetbrains.annotations.NotNull;

public final class GradleBuildCountMetric extends CountTrend {
  public GradleBuildCountMetric(@NotNull GradleBuildCountTrend info) {
    super(info);
    setFunction(new GradleBuildKey(info.project));
    setName("Gradle Build Count: " + info.project);
  }
}
