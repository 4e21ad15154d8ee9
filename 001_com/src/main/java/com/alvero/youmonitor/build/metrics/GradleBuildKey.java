/*
 * Event counter for GradleBuild events of one root project. The base gets the GradleBuild class
 * and the project name. extractName returns each build's root project via projectName.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.trend.EventCounter;
import com.alvero.youmonitor.gradle.GradleBuild;

import org.jetbrains.annotations.NotNull;

public final class GradleBuildKey extends EventCounter {
  public GradleBuildKey(@NotNull String rootProject) {
    super(GradleBuild.class, rootProject);
  }

  @NotNull
  protected String projectName(@NotNull GradleBuild build) {
    return build.getRootProject();
  }

  @Override
  @NotNull
  protected String extractName(@NotNull MeasurableRecord measurable) {
    // The cast throws ClassCastException when the record is not a GradleBuild.
    return projectName((GradleBuild) measurable);
  }
}
