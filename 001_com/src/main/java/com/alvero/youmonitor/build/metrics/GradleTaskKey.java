/*
 * Abstract trend function that selects GradleTask events in a Build by project path and task name
 * and sums a per-event value chosen by subclasses. evaluate calls sumOverTasks. That method walks
 * the build's GradleTask events and passes measure(event) for every match to a fresh ByteCounter,
 * then returns the counter's value. Equality covers the concrete class plus both strings.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.util2.ByteCounter;
import com.alvero.util2.MathUtils;
import com.alvero.youmonitor.trend.TrendFunction;
import com.alvero.youmonitor.gradle.GradleTask;
import com.alvero.youmonitor.index.Build;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class GradleTaskKey implements TrendFunction {
  @NotNull protected final String project;
  @NotNull protected final String task;

  public GradleTaskKey(@NotNull String rootProject, @NotNull String task) {
    this.project = rootProject;
    this.task = task;
  }

  /**
   * This is the value each matching event contributes to the sum. The count subclass returns 1 and
   * the duration subclass returns the event's duration.
   */
  protected abstract long measure(@NotNull GradleTask event);

  @NotNull
  public final Long sumOverTasks(@NotNull Build buildData) {
    final ByteCounter counter = new ByteCounter();
    buildData.forEachEvent(GradleTask.class, event -> {
      // An event matches only when its getProjectPath equals project and its taskName equals task.
      // Objects.equals lets a null path or name simply fail to match rather than throw.
      if (Objects.equals(project, event.getProjectPath()) && Objects.equals(task, event.taskName)) {
        // For example, with two matching runs the count key adds 1 twice. The duration key adds
        // each run's duration.
        counter.add(measure(event));
      }
    });
    return counter.getValue();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass check keeps a count key and a duration key for the same project and task
    // unequal. As a result, they never replace each other in hashed collections.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GradleTaskKey that = (GradleTaskKey) o;
    return Objects.equals(project, that.project) && Objects.equals(task, that.task);
  }

  @Override
  public final int hashCode() {
    // Uses only the two strings, which is consistent with equals: equal keys always have equal
    // strings and so equal hashes.
    return MathUtils.combineHashes(project.hashCode(), task.hashCode());
  }

  @Override
  @NotNull
  public Object evaluate(@NotNull Build buildData) {
    return sumOverTasks(buildData);
  }
}
