package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.MessageItem;

/**
 * The info item of the monitor back-traces tree (monitors/MonitorProfilingPanel), the method back
 * traces text that the other back-traces trees show.
 */
public final class ViewOptions {
  /**
   * Refers to the very same instance as BackTraceAction.cpuBackTraces.
   */
  @NotNull
  public static final MessageItem DEFAULT = BackTraceAction.cpuBackTraces;

  private ViewOptions() {
  }
}
