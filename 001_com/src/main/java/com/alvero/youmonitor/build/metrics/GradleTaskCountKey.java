/*
 * Task key that measures 1 for each matching GradleTask event, so the inherited sum becomes the
 * number of matching task runs in a build.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.gradle.GradleTask;

import org.jetbrains.annotations.NotNull;

public final class GradleTaskCountKey extends GradleTaskKey {
  public GradleTaskCountKey(@NotNull String rootProject, @NotNull String task) {
    super(rootProject, task);
  }

  @Override
  protected long measure(@NotNull GradleTask event) {
    return 1L;
  }
}
