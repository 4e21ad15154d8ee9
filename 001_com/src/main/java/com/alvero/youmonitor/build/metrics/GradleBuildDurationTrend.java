/*
 * Gson-mapped record naming one project under the key "project". GradleBuildDurationMetric reads
 * it to configure its key and name.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class GradleBuildDurationTrend extends JsonRecord {
  @SerializedName("project") @NotNull public final String project;

  public GradleBuildDurationTrend(@NotNull String project) {
    this.project = project;
  }
}
