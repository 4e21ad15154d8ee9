package com.alvero.rx;

import com.alvero.annotations.NotNull;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * The scheduler the flame graph observes its snapshots on: the Swing event dispatch thread, where its
 * onDataLoaded (@Guarded) runs; the menu actions call it there too.
 */
public final class AppScheduler {
  private AppScheduler() {
  }

  /**
   * Delegates to EventQueueScheduler, so observers run on the event dispatch thread.
   */
  public static @NotNull Scheduler getInstance() {
    return EventQueueScheduler.getInstance();
  }
}
