package com.alvero.rx;

import com.alvero.annotations.NotNull;

import io.reactivex.rxjava3.core.Scheduler;

/** The scheduler that delivers on the Swing event dispatch thread. */
public final class UiScheduler {
  private UiScheduler() {
  }

  /**
   * The same scheduler that Schedulers.uiScheduler returns; both delegate to EventQueueScheduler.
   */
  public static @NotNull Scheduler getInstance() {
    return EventQueueScheduler.getInstance();
  }
}
