/*
 * Gson-mapped record identifying one Gradle task by project and task. Unlike the other records
 * here, it defines value equality over both fields. That lets GradleTaskIdCollector put instances
 * in a HashSet so duplicates collapse.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class GradleTaskDurationTrend extends JsonRecord {
  @SerializedName("project") @NotNull public final String project;
  @SerializedName("task") @NotNull public final String task;

  public GradleTaskDurationTrend(@NotNull String project, @NotNull String task) {
    this.project = project;
    this.task = task;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The class is final, so the getClass comparison accepts exactly GradleTaskDurationTrend
    // instances.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GradleTaskDurationTrend that = (GradleTaskDurationTrend) o;
    return Objects.equals(project, that.project) && Objects.equals(task, that.task);
  }

  @Override
  public final int hashCode() {
    // Hashes the same two fields equals compares, so equal project/task pairs always land in one
    // set bucket.
    return Objects.hash(project, task);
  }
}
