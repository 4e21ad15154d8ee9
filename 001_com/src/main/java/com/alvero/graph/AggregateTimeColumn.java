/*
 * A read-only long column whose per-row values come from a precomputed int-to-long map keyed by
 * row index, not from the table's stored fields. It is built with column index -1 and a fixed
 * internal name, always reports itself visible, and takes its header label from a global setting.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

import app.hash.IntLongMap;
import com.alvero.columns.EventSettings;

public final class AggregateTimeColumn extends LongColumn {
  @NotNull
  private final IntLongMap aggregateTimes;

  AggregateTimeColumn(@NotNull EventTable table, @NotNull IntLongMap aggregateTimes) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (aggregateTimes == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    super(table, -1, "__aggregate_time_ns");
    this.aggregateTimes = aggregateTimes;
  }

  @Override
  @NotNull
  public String getName() {
    // The header label follows EventSettings.USE_MICROS, while getValue returns the map value
    // unchanged whatever the label says.
    if (EventSettings.USE_MICROS) {
      return "Aggr. Time (mks)";
    } else {
      return "Aggr. Time (ms)";
    }
  }

  @Override
  public String getTooltipText() {
    return "Aggregate wall time:\nsum of own wall time and wall times of all dependent events, recursively";
  }

  @Override
  public boolean isVisible() {
    return true;
  }

  @Override
  public long getValue(int rowIndex) {
    return aggregateTimes.get(rowIndex);
  }
}
