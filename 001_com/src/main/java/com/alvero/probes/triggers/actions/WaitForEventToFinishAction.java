/*
 * Action holding the longest wait for an event to end, a Duration built from 30L by default; its
 * label treats -1 as infinite.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.UiLabel;

public class WaitForEventToFinishAction extends Action {
  @UiLabel("Maximum time to wait for the event to finish (-1 for infinite)")
  @NotNull
  public Duration myMaxTimeToWait = new Duration(30L);
}
