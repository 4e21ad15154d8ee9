/*
 * Set collector that gathers the distinct root project names of the GradleBuild events in one
 * Build. evaluate only delegates to collectProjectNames and returns that set as an Object.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.SetCollector;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.index.Build;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class GradleBuildProjectCollector extends SetCollector {
  @NotNull
  public Set<String> collectProjectNames(@NotNull Build buildData) {
    HashSet<String> projectNames = new HashSet<>();
    // The HashSet keeps each root project once, however many builds carry it. A Build with no
    // GradleBuild events yields an empty set.
    buildData.forEachEvent(GradleBuild.class, event -> projectNames.add(event.getRootProject()));
    return projectNames;
  }

  @Override
  @NotNull
  public Object evaluate(@NotNull Build buildData) {
    return collectProjectNames(buildData);
  }
}
