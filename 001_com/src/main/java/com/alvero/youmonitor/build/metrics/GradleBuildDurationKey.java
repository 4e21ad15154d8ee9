/*
 * Duration function for GradleBuild events of one root project. The base receives the GradleBuild
 * class and the project name. extractName supplies each build's root project to the base through
 * projectName.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.trend.DurationFunction;
import com.alvero.youmonitor.gradle.GradleBuild;

import org.jetbrains.annotations.NotNull;

public final class GradleBuildDurationKey extends DurationFunction {
  public GradleBuildDurationKey(@NotNull String rootProject) {
    super(GradleBuild.class, rootProject);
  }

  @NotNull
  protected String projectName(@NotNull GradleBuild build) {
    return build.getRootProject();
  }

  @Override
  @NotNull
  protected String extractName(@NotNull MeasurableRecord measurable) {
    // The cast throws ClassCastException for any record that is not a GradleBuild.
    return projectName((GradleBuild) measurable);
  }
}
