/*
 * A metric for the number of monitor waits per frame. MonitorWaitProcessor fills it through
 * setValues with totals and per-thread tables, and it always reports itself as available.
 */
package com.alvero.monitors;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.AllocationMetricBase;

final class WaitCountSeries extends AllocationMetricBase {
  public WaitCountSeries() {
    super(new LongArray(), new IntObjectMap<>());
  }

  @NotNull
  public static String countLabel() {
    return "Wait count";
  }

  @Override
  @NotNull
  public String getName() {
    return countLabel();
  }

  @NotNull
  public static String monitorCountLabel() {
    return "Monitor wait count";
  }

  @Override
  @NotNull
  public String getDescription() {
    return monitorCountLabel();
  }

  @Override
  public boolean isAvailable() {
    return true;
  }
}
