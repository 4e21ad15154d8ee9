/*
 * Trigger settings for high process memory use: a threshold of 100 megabytes and a minimum
 * activation time of zero, both by default.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;

@UiLabel("High Process Memory Usage")
public class ProcessMemoryUsageListener<ActionType> extends TriggerListener<ActionType> {
  @UiLabel("Process memory usage threshold (Megabytes)")
  public int myUsageThresholdMB = 100;

  @UiLabel("Minimum time to activate")
  public @NotNull Duration myMinimumTimeToActivate = Duration.ZERO;
}
