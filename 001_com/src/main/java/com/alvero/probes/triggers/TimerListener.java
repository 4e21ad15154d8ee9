/*
 * Trigger listener with a single delay setting, which defaults to one hour.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;

@UiLabel("Timer")
public class TimerListener<ActionType> extends TriggerListener<ActionType> {
  @UiLabel("Delay")
  public @NotNull Duration myDelay = new Duration(1, Duration.Unit.HOURS);
}
