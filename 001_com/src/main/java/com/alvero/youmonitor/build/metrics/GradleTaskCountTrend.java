/*
 * Gson-mapped record naming one Gradle task by its "project" and "task" keys.
 * GradleTaskCountMetric turns both fields into its key and its display name.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class GradleTaskCountTrend extends JsonRecord {
  @SerializedName("project") @NotNull public final String project;
  @SerializedName("task") @NotNull public final String task;

  public GradleTaskCountTrend(@NotNull String project, @NotNull String task) {
    this.project = project;
    this.task = task;
  }
}
