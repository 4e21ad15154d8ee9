/*
 * A ratio metric that divides a time column by a count column and presents the result as average
 * time per invocation in milliseconds. It pins the factor at 1, the ratio at 1000 and the as-is
 * value format, and supplies its own label and tooltip.
 */
package com.alvero.query;

import com.alvero.graph.RatioMetric;
import com.alvero.ui.ValueFormat;

import org.jetbrains.annotations.NotNull;

public final class NoScaleMarker extends RatioMetric {
  public NoScaleMarker(@NotNull TimeColumn timeColumn, @NotNull CountColumn countColumn) {
    super(timeColumn, countColumn);
  }

  @Override
  public int getFactor() {
    return 1;
  }

  @Override
  public long getRatio() {
    return 1000;
  }

  @Override
  @NotNull
  public ValueFormat getValueFormat() {
    return ValueFormat.VALUE_AS_IS;
  }

  @Override
  @NotNull
  public String getName() {
    return "Avg. Time (ms)";
  }

  @Override
  @NotNull
  public String getTooltipText() {
    return "Average per invocation time spent in the method including time spent in subcalls";
  }
}
