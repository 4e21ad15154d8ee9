package com.alvero.youmonitor.eventlogui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.trends2.ReportItem;
import com.alvero.youmonitor.metrics.build.MavenPhaseCountInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseCountSection;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationSection;
import com.alvero.youmonitor.panels.SampleAggregate;

import java.util.ArrayList;
import java.util.List;

/**
 * Aggregates the mojo executions that share one phase name.
 */
public final class MavenPhase extends SampleAggregate<Event> {

  @NotNull
  public final String phase;

  public MavenPhase(@NotNull String phase) {
    this.phase = phase;
  }

  public void addMojo(@NotNull MavenExecutionRecord mojo) {

    // Avoid double-counting by adding only "root" mojo nodes of each phase.
    // "Root" is topmost occurrence in the phase hierarchy.
    @NotNull Event parent = Preconditions2.requireNonNull(mojo.parent);
    // A mojo nested under an execution of this same phase is still added, but with time 0
    // instead of its duration. Only root mojos carry their own time.
    long timeToCollect = mojo.getDuration();
    Event x = parent;
    while (x != null) {
      if (x instanceof MavenExecutionRecord) {
        MavenExecutionRecord xParent = (MavenExecutionRecord) x;
        if (xParent.phase.equals(phase)) {
          timeToCollect = 0;
          break;
        }
      }
      x = x.parent;
    }

    addSample(mojo, timeToCollect, mojo.getStartTime());
  }

  @NotNull
  @Override
  public String getName() {
    return phase;
  }

  @NotNull
  @Override
  public final List<? extends ReportItem> getChildren() {
    List<ReportItem> sections = new ArrayList<>(2);
    sections.add(new MavenPhaseDurationSection(new MavenPhaseDurationInfo(phase)));
    sections.add(new MavenPhaseCountSection(new MavenPhaseCountInfo(phase)));
    return sections;
  }
}
