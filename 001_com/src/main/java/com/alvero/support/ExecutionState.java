package com.alvero.support;

/**
 * Whether a run of inspections may go on: set to stopped by the panel that started it, read by the
 * run between steps. Written on one thread and read on another, so it is volatile.
 */
public final class ExecutionState {
  private volatile boolean stopped;

  public boolean isStopped() {
    return stopped;
  }

  public void setStopped(boolean stopped) {
    // Only this setter changes the flag; once stopped it stays stopped until it is set back to
    // false.
    this.stopped = stopped;
  }
}
