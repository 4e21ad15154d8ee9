/*
 * Trigger settings for high heap use: a threshold of 90 percent and a minimum activation time of
 * zero, both by default.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;

@UiLabel("High Heap Memory Usage")
public class HeapMemoryUsageListener<ActionType> extends TriggerListener<ActionType> {
  @UiLabel("Heap usage threshold (percents)")
  public int myUsageThresholdPercent = 90;

  @UiLabel("Minimum time to activate")
  public @NotNull Duration myMinimumTimeToActivate = Duration.ZERO;
}
