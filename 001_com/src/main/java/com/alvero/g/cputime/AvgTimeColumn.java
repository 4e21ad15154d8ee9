/*
 * Defines an average-time column that hands a time column and an invocation count column to the
 * RatioColumn base, which combines them. Values are shown with one decimal place, a divisor of
 * 1000 and unchanged formatting.
 */
package com.alvero.g.cputime;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.RatioColumn;
import com.alvero.ui.ValueFormat;

public final class AvgTimeColumn extends RatioColumn {
  public AvgTimeColumn(@NotNull final TimeColumn timeColumn, @NotNull final InvocationCountColumn invocationColumn) {
    super(timeColumn, invocationColumn);
  }

  @Override
  public int getPrecision() {
    return 1;
  }

  @Override
  public long getDivisor() {
    return 1000;
  }

  @NotNull
  @Override
  public ValueFormat getValueFormat() {
    return ValueFormat.VALUE_AS_IS;
  }

  @NotNull
  @Override
  public String getName() {
    return "Avg. Time (ms)";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Average per invocation time spent in the method including time spent in subcalls";
  }
}
