package com.alvero.util2.concurrent;

import com.alvero.annotations.NotNull;
import com.alvero.executor.DaemonThreadFactory;

import java.util.concurrent.ThreadFactory;

/** The thread factories of the program's own pools: daemon threads, so no pool keeps the JVM alive. */
public final class ThreadFactories {
  /**
   * Both names hold the same factory instance.
   */
  public static final @NotNull ThreadFactory DAEMON = DaemonThreadFactory.instance;
  public static final @NotNull ThreadFactory WORKERS = DaemonThreadFactory.instance;

  private ThreadFactories() {
  }
}
