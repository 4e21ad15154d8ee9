/*
 * Spinner subclass that polls its AgentClient on every timer tick and switches itself off once
 * isStopped reports true, instead of repainting.
 */
package com.alvero.ui;

import com.alvero.control.AgentClient;

import org.jetbrains.annotations.NotNull;

/**
 * Stops spinning once the stop condition is met.
 */
public class StoppableSpinner extends com.alvero.ui.Spinner {
  private final @NotNull AgentClient stopCondition;

  public StoppableSpinner(final @NotNull AgentClient stopCondition) {
    if (stopCondition == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.stopCondition = stopCondition;
  }

  @Override
  protected void tick() {
    // Checked before repainting, so the first tick after the condition holds stops the timer and
    // hides the spinner.
    if (stopCondition.isStopped()) {
      setSpinning(false);
      return;
    }

    super.tick();
  }
}
