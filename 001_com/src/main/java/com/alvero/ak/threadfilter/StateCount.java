/*
 * Mutable tally that pairs a fixed thread state with a count starting at zero.
 */
package com.alvero.ak.threadfilter;

import com.alvero.ak.allocation.ThreadState;

import org.jetbrains.annotations.NotNull;

public final class StateCount {
  @NotNull
  public final ThreadState state;

  public int count;

  public StateCount(@NotNull ThreadState state) {
    this.state = state;
  }
}
