/*
 * Builds a ratio column from a time column and a count column for average time per invocation,
 * with factor 1, scale TimeColumn.MICROS_PER_MS (1000) and values shown as they are.
 */
package com.alvero.probe.db;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.RatioMetric;
import com.alvero.ui.ValueDisplayMode;

public final class AvgTimeColumn extends RatioMetric {

  public AvgTimeColumn(@NotNull TimeColumn time, @NotNull CountColumn count) {
    super(time, count);
  }

  @Override
  public int getFactor() {
    return 1;
  }

  @Override
  public long getScale() {
    return TimeColumn.MICROS_PER_MS;
  }

  @NotNull
  @Override
  public ValueDisplayMode getValueMode() {
    return ValueDisplayMode.VALUE_AS_IS;
  }

  @NotNull
  @Override
  public String getName() {
    return "Avg. Time (ms)";
  }

  @Override
  @NotNull
  public String getDescription() {
    return "Average per invocation time spent in the method including time spent in subcalls";
  }
}
