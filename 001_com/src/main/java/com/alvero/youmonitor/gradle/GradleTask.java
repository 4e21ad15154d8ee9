/*
 * Represents one Gradle task event, created from a colon-separated task path that the constructor
 * splits into a task name and a project path. validateAttributes records a normalized skip message
 * when the task is marked skipped. The details table, the display name and the trend and count
 * report items from getChildren are all derived from the two path parts.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.metrics.build.GradleTaskCountData;
import com.alvero.youmonitor.metrics.build.GradleTaskCountMetric;
import com.alvero.youmonitor.metrics.build.GradleTaskKey;
import com.alvero.youmonitor.metrics.build.GradleTaskTrend;
import com.alvero.youmonitor.trends2.ReportItem;

import java.util.ArrayList;
import java.util.List;

public final class GradleTask extends GradleNode {
  @NotNull 
  public final String taskName;
  
  @NotNull 
  public final String projectPath;
  
  /**
   * Set only when the skipped attribute is true; while it is null, validateContext omits the
   * Skipped row.
   */
  @Nullable2 
  public String skipReason;
  
  @NotNull 
  public static final EventFilter GRADLE_TASK_FILTER = item -> item instanceof GradleTask;
  
  public GradleTask(long start, @NotNull String name) {
    super(start);
    // Split the task path into the task name and the path of its project
    this.taskName = Strings.substringAfterLast(name, ":");
    // The substring keeps everything up to and including the last colon, and removeSuffix then
    // drops that colon: ":app:compileJava" gives taskName "compileJava" and projectPath ":app",
    // while ":build" gives an empty projectPath.
    this.projectPath = Strings.removeSuffix(name.substring(0, name.length() - this.taskName.length()), ":");
  }
  
  @Override
  public void validateAttributes(@NotNull Attributes a) {
    super.validateAttributes(a);
    if (a.isTrue("skipped")) {
      this.skipReason = Strings.normalize(a.getStringOrNull("skipMessage"));
    }
  }
  
  @NotNull 
  @Override
  public String describe() {
    return "Gradle task";
  }
  
  @Override
  public void validateContext(@NotNull TextTable t) {
    t.add("Task name", this.taskName);
    t.add("Project", this.getProjectName());
    if (this.skipReason != null) {
      t.add("Skipped", this.skipReason);
    }
  }
  
  @NotNull 
  @Override
  public String getName() {
    // Rejoins the two parts, so ":app:compileJava" comes back unchanged and a root task becomes
    // ":build".
    return this.getProjectPath() + ":" + this.taskName;
  }
  
  @NotNull 
  public String getProjectPath() {
    return this.projectPath;
  }
  
  @NotNull 
  public String getProjectName() {
    // An empty path, which is the root project's case, is shown as "<root project>".
    return Strings.defaultIfEmpty(this.projectPath, "<root project>");
  }
  
  @NotNull 
  @Override
  public final List<? extends ReportItem> getChildren() {
    List<ReportItem> r = new ArrayList<ReportItem>(2);
    r.add(new GradleTaskTrend(new GradleTaskKey(this.getProjectPath(), this.taskName)));
    r.add(new GradleTaskCountMetric(new GradleTaskCountData(this.getProjectPath(), this.taskName)));
    return r;
  }
}
