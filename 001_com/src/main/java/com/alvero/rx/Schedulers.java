package com.alvero.rx;

import com.alvero.annotations.NotNull;
import io.reactivex.rxjava3.core.Scheduler;

/**
 * The schedulers of the UI: work observed on {@link #uiScheduler()} runs on the event dispatch thread.
 */
public final class Schedulers {
  private Schedulers() {
  }

  /**
   * The same shared instance that UiScheduler.getInstance returns.
   */
  public static @NotNull Scheduler uiScheduler() {
    return EventQueueScheduler.getInstance();
  }
}
