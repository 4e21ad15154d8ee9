/*
 * Pairs a thread state with a mutable count that callers accumulate, starting at zero.
 */
package com.alvero.ae.timeline;

import com.alvero.ae.statistics.ThreadState;
import com.alvero.annotations.NotNull;

public final class TimelineSegment {

  @NotNull public final ThreadState state;
  public int count;

  public TimelineSegment(@NotNull ThreadState state) {
    this.state = state;
  }
}
