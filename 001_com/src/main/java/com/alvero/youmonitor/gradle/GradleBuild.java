/*
 * Represents one Gradle build event, whose build file, root directory and root project are filled
 * in from attributes by validateAttributes after construction. Those values feed the details
 * table, the display name and the two report items that getChildren returns.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.support.TextTable;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.metrics.build.GradleBuildCountData;
import com.alvero.youmonitor.metrics.build.GradleBuildCountMetric;
import com.alvero.youmonitor.metrics.build.GradleBuildTrend;
import com.alvero.youmonitor.metrics.build.GradleBuildTrendTarget;
import com.alvero.youmonitor.trends2.ReportItem;

import java.util.ArrayList;
import java.util.List;

public final class GradleBuild extends GradleNode {
  
  /**
   * Empty until validateAttributes runs; getName falls back to the bare label while rootProject is
   * still empty.
   */
  @NotNull 
  public String buildFile = "";
  
  @NotNull 
  public String rootDir = "";
  
  @NotNull 
  public String rootProject = "";
  
  public GradleBuild(long start) {
    super(start);
  }
  
  @Override
  public void validateAttributes(@NotNull Attributes a) {
    super.validateAttributes(a);
    this.buildFile = a.getString("buildFile");
    this.rootDir = a.getString("rootDir");
    this.rootProject = a.getString("rootProject");
  }
  
  @NotNull
  public final String getRootProject() {
    return this.rootProject;
  }
  
  @NotNull 
  @Override
  public String describe() {
    return "Gradle build";
  }
  
  @Override
  public void validateContext(@NotNull TextTable t) {
    t.add("Build file", this.buildFile);
    t.add("Root directory", this.rootDir);
    t.add("Root project", this.rootProject);
  }
  
  @NotNull 
  @Override
  public String getName() {
    // With rootProject "app" the name is "[Build] app"; with no root project it is just "[Build]".
    return this.rootProject.isEmpty() ? "[Build]" : ("[Build] " + this.rootProject);
  }
  
  @NotNull 
  @Override
  public final List<? extends ReportItem> getChildren() {
    // A fresh list on each call, holding a trend and a count metric that are both keyed by the
    // root project name.
    List<ReportItem> r = new ArrayList<ReportItem>(2);
    r.add(new GradleBuildTrend(new GradleBuildTrendTarget(this.rootProject)));
    r.add(new GradleBuildCountMetric(new GradleBuildCountData(this.rootProject)));
    return r;
  }
}
