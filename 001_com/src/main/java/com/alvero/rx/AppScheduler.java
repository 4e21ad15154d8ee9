package com.alvero.rx;

import com.alvero.annotations.NotNull;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** The scheduler for the application's background work, off the Swing event dispatch thread. */
public final class AppScheduler {
  private AppScheduler() {
  }

  public static @NotNull Scheduler getInstance() {
    return Schedulers.computation();
  }
}
