/*
 * Trigger settings for high CPU use: a threshold of 80 percent and a minimum activation time of
 * five seconds, both by default.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;

@UiLabel("High CPU Usage")
public class CpuUsageListener<ActionType> extends TriggerListener<ActionType> {
  @UiLabel("CPU usage threshold (percents)")
  public int myUsageThresholdPercent = 80;

  @UiLabel("Minimum time to activate")
  public @NotNull Duration myMinimumTimeToActivate = new Duration(5);
}
