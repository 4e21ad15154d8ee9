package com.alvero.youmonitor.ant;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.trends2.ReportItem;
import com.alvero.youmonitor.metrics.build.AntTaskCountInfo;
import com.alvero.youmonitor.metrics.build.AntTaskCountMetric;
import com.alvero.youmonitor.metrics.build.AntTaskDurationInfo;
import com.alvero.youmonitor.metrics.build.AntTaskDurationMetric;
import com.alvero.youmonitor.panels.SampleAggregate;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every AntTask with one name, with each sample keyed by the task's parent event.
 */
class AntTaskGroup extends SampleAggregate<Event> {

  @NotNull
  public final String taskName;

  public AntTaskGroup(@NotNull String taskName) {
    this.taskName = taskName;
  }

  public void addEvent(@NotNull AntTask event) {
    // Every grouped task must have a parent, because samples are recorded under it.
    Event parent = Preconditions2.requireNonNull(event.parent);
    // a task nested inside a task of the same name adds no time of its own
    boolean insideLoop = false;
    // Walks every ancestor up to the root, not just the direct parent.
    for (Event p = parent; p != null; p = p.parent) {
      if (p instanceof AntTask && ((AntTask) p).taskName.equals(taskName)) {
        insideLoop = true;
        break;
      }
    }
    // For example, a task named "antcall" inside another "antcall" is sampled with time 0 instead
    // of its own duration.
    long time = insideLoop ? 0 : event.getDuration();
    addSample(Preconditions2.requireNonNull(parent), time, event.getStartTime());
  }

  @NotNull
  @Override
  public String getName() {
    return taskName;
  }

  @NotNull
  @Override
  public List<? extends ReportItem> getChildren() {
    List<ReportItem> list = new ArrayList<>(2);
    list.add(new AntTaskDurationMetric(new AntTaskDurationInfo(taskName)));
    list.add(new AntTaskCountMetric(new AntTaskCountInfo(taskName)));
    return list;
  }
}
