package com.alvero.ui;

import com.alvero.util.CancelledException;

/**
 * The stop flag of a progress run: a progress dialog sets it when the user stops or cancels, and
 * the run polls it as it reports progress, ending with CancelledException once it is set.
 */
public final class TimeSource {
  /**
   * Volatile so that a stop set from another thread is seen by the next poll.
   */
  private volatile boolean stopped;

  public boolean isStopped() {
    return stopped;
  }

  public void setStopped(boolean stopped) {
    this.stopped = stopped;
  }

  /**
   * Throws on every call once set, until setStopped(false) clears the flag.
   */
  public void poll() {
    if (stopped) {
      throw new CancelledException();
    }
  }
}
