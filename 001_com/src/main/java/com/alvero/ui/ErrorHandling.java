package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.util.function.Function;

/** The shared handler for failed background work ({@link SwingUtils2#getUncaughtHandler}) under its callers' name. */
public final class ErrorHandling {
  private ErrorHandling() {}

  /**
   * Generic in T so the same handler fits a Function<Throwable, T> of any result type.
   */
  @NotNull
  public static <T> Function<Throwable, T> getUncaughtHandler() {
    return SwingUtils2.getUncaughtHandler();
  }
}
