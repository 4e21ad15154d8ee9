/*
 * Set collector that lists the distinct Gradle tasks seen in one Build, as project path and task
 * name pairs. evaluate returns that set as an Object.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.SetCollector;
import com.alvero.youmonitor.gradle.GradleTask;
import com.alvero.youmonitor.index.Build;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class GradleTaskIdCollector extends SetCollector {
  @NotNull
  public Set<GradleTaskDurationTrend> collectTasks(@NotNull Build buildData) {
    HashSet<GradleTaskDurationTrend> tasks = new HashSet<>();
    // Equal pairs collapse through GradleTaskDurationTrend.equals. For example, three runs of task
    // "test" in project ":app" give one element. No GradleTask events give an empty set.
    buildData.forEachEvent(GradleTask.class, event ->
        tasks.add(new GradleTaskDurationTrend(event.getProjectPath(), event.taskName)));
    return tasks;
  }

  @Override
  @NotNull
  public Object evaluate(@NotNull Build buildData) {
    return collectTasks(buildData);
  }
}
