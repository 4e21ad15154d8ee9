/*
 * Task key whose measure is each matching event's getDuration, so sumOverTasks totals the
 * durations of all matching task runs in a build.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.gradle.GradleTask;

import org.jetbrains.annotations.NotNull;

public final class GradleTaskDurationKey extends GradleTaskKey {
  public GradleTaskDurationKey(@NotNull String rootProject, @NotNull String task) {
    super(rootProject, task);
  }

  @Override
  protected long measure(@NotNull GradleTask event) {
    return event.getDuration();
  }
}
