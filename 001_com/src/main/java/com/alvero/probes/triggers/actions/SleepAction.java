/*
 * Action holding how long to sleep, as a Duration built from 30L by default.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.UiLabel;

public class SleepAction extends Action {
  @UiLabel("Time to sleep")
  @NotNull
  public Duration myDuration = new Duration(30L);
}
