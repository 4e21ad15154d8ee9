package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Options;
import app.hash.IntLongMap;

/**
 * Aggregate wall time of the rows of a parent table: their own wall time plus the wall times of
 * all dependent events, recursively, as AggregateTable's hierarchy pass sums them up by row.
 */
public final class AggregateTimeColumn extends DerivedMetric {
  @NotNull
  private final IntLongMap aggregateTimes;

  AggregateTimeColumn(@NotNull EventTable owner, @NotNull IntLongMap aggregateTimes) {
    // Index -1: the values come from the map, not from a field of the row.
    super(owner, -1, "__aggregate_time_ns");
    this.aggregateTimes = aggregateTimes;
  }

  @NotNull
  @Override
  public String getName() {
    // The header is chosen on every call, so switching Options.millisTimeMode renames the column
    // without rebuilding it.
    return Options.millisTimeMode ? "Aggr. Time (mks)" : "Aggr. Time (ms)";
  }

  @Override
  public String getDescription() {
    return "Aggregate wall time:\nsum of own wall time and wall times of all dependent events, recursively";
  }

  @Override
  public long getValueAt(int row) {
    // The map is keyed by row id, as the hierarchy pass fills it.
    return aggregateTimes.get(row);
  }
}
