package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.MessageItem;

/**
 * The info item of the exception back-traces tree that a snapshot comparison opens
 * (CompareSnapshotAction); it is the one the exception views show over their back traces.
 */
public final class Sorting {
  /**
   * This is the same instance as BackTraceAction.cpuBackTraces, not a separate item.
   */
  @NotNull
  public static final MessageItem BY_COUNT = BackTraceAction.cpuBackTraces;

  private Sorting() {
  }
}
