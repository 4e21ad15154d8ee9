/*
 * A metric for monitor wait time per frame. MonitorWaitProcessor fills it through setValues with
 * nanosecond sums, and it always reports itself as available.
 */
package com.alvero.monitors;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.AllocationMetricBase;

final class WaitTimeSeries extends AllocationMetricBase {
  public WaitTimeSeries() {
    super(new LongArray(), new IntObjectMap<>());
  }

  @Override
  public long getScale() {
    // A scale of 1_000_000 fits nanosecond sums to the millisecond unit in the name: 5_000_000 ns
    // is 5 ms.
    return 1_000_000;
  }

  @NotNull
  public static String timeLabel() {
    return "Wait time (ms)";
  }

  @Override
  @NotNull
  public String getName() {
    return timeLabel();
  }

  @NotNull
  public static String monitorTimeLabel() {
    return "Monitor wait time";
  }

  @Override
  @NotNull
  public String getDescription() {
    return monitorTimeLabel();
  }

  @Override
  public boolean isAvailable() {
    return true;
  }
}
