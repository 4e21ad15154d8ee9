package com.alvero.util2.threads;

import com.alvero.annotations.NotNull;
import com.alvero.util2.concurrent.ThreadFactories;

import java.util.concurrent.ThreadFactory;

/** {@link ThreadFactories#DAEMON} under the name that the agent transport uses. */
public final class Threads {
  /**
   * The very same factory object as ThreadFactories.DAEMON, so both names make identical threads.
   */
  public static final @NotNull ThreadFactory EVENT_LOOP = ThreadFactories.DAEMON;

  private Threads() {
  }
}
