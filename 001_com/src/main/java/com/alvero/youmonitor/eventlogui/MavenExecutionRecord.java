/*
 * Holds one plugin goal execution from a Maven build and supplies its detail table, display name,
 * nearest enclosing project and goal-level report sections.
 */
package com.alvero.youmonitor.eventlogui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.TextTable;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.trends2.ReportItem;
import com.alvero.youmonitor.metrics.build.MavenGoalCountInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalCountSection;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationSection;

import java.util.ArrayList;
import java.util.List;

public final class MavenExecutionRecord extends MavenItem {

  /**
   * Shown in place of the phase wherever the phase string is empty, both in the detail table and
   * in the name.
   */
  @NotNull public static final String NO_PHASE = "<No phase>";

  @NotNull public final String pluginId;
  @NotNull public final String goal;
  @NotNull public final String phase;
  @NotNull public final String executionId;

  public MavenExecutionRecord(
          long startTime,
          @NotNull String pluginId,
          @NotNull String goal,
          @NotNull String phase,
          @NotNull String executionId) {
    super(startTime);
    this.pluginId = pluginId;
    this.goal = goal;
    this.phase = phase;
    this.executionId = executionId;
  }

  @NotNull
  @Override
  public String describe() {
    return "Maven plugin";
  }

  @Override
  public void validateContext(@NotNull TextTable table) {
    table.add("Goal (full)", goal);
    table.add("Execution ID", executionId);
    table.add("Plugin ID", pluginId);
    table.add("Phase", phase.isEmpty() ? NO_PHASE : phase);
  }

  @Nullable2
  public MavenProjectRecord findProject() {
    // The walk starts from the parent rather than this record, so the result is the nearest
    // project ancestor, or null when the chain ends without one.
    Event x = parent;
    while (x != null) {
      if (x instanceof MavenProjectRecord) {
        return (MavenProjectRecord) x;
      }
      x = x.parent;
    }
    return null;
  }

  @NotNull
  @Override
  public List<? extends ReportItem> getChildren() {
    // A new list is built on each call, holding a duration section and a count section that are
    // both keyed by the goal string.
    List<ReportItem> sections = new ArrayList<>(2);
    sections.add(new MavenGoalDurationSection(new MavenGoalDurationInfo(goal)));
    sections.add(new MavenGoalCountSection(new MavenGoalCountInfo(goal)));
    return sections;
  }

  @NotNull
  @Override
  public String getName() {
    // For goal compile, execution default-compile, plugin p and phase compile, the name is compile
    // (default-compile) p [compile].
    return goal
            + " (" + executionId + ") "
            + pluginId
            + (phase.isEmpty() ? NO_PHASE : " [" + phase + "]");
  }
}
