package com.alvero.util2.concurrent;

import com.alvero.annotations.NotNull;

import java.util.concurrent.ThreadFactory;

/** {@link ThreadFactories#DAEMON} under the name that the save manager uses. */
public final class ThreadSupport {
  /**
   * The same instance as ThreadFactories.DAEMON.
   */
  public static final @NotNull ThreadFactory THREAD_FACTORY = ThreadFactories.DAEMON;

  private ThreadSupport() {
  }
}
