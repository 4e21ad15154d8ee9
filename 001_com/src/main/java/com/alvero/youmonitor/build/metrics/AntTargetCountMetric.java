/*
 * Count trend for one Ant target. It installs an AntTargetKey built from the info's target and
 * uses that target in the trend's name.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

import org.jetbrains.annotations.NotNull;

public final class AntTargetCountMetric extends CountTrend {
  public AntTargetCountMetric(@NotNull MavenTargetInfo targetInfo) {
    super(targetInfo);
    setFunction(new AntTargetKey(targetInfo.target));
    setName("Ant Target Count: " + targetInfo.target);
  }
}
