/*
 * A hidden derived column, built with column index -1, that gives each row's life time: the row's
 * value in the supplied time map minus its start time.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Options;
import app.hash.IntLongMap;

public final class LifeTimeMetric extends DerivedMetric {
  @NotNull
  private final IntLongMap timeSource;

  LifeTimeMetric(@NotNull EventTable owner, @NotNull IntLongMap timeSource) {
    super(owner, -1, "__life_time_ns");

    this.timeSource = timeSource;
  }

  @NotNull
  @Override
  public String getName() {
    if (Options.millisTimeMode) {
      return "Life Time (mks)";
    }
    return "Life Time (ms)";
  }

  @Override
  public String getDescription() {
    return ""
      + "Event life time is the time span between\n"
      + "\u2022 event start time\n"
      + "...and one of the following points, whichever comes last:\n"
      + "\u2022 event end time\n"
      + "\u2022 latest end time of dependent events, recursively";
  }

  @Override
  public boolean isHidden() {
    return true;
  }

  @Override
  public long getValueAt(int row) {
    // Clamped at 0, so a mapped time before the start, e.g. 5 against a start of 8, yields 0
    // rather than -3.
    return Math.max(timeSource.get(row) - owner.getStartTime(row), 0);
  }
}
