/*
 * Adapts a Runnable: run calls runChecked and passes any Throwable, Errors included, to
 * handleError. By default that rethrows it wrapped in a RuntimeException, and implementers may
 * override handleError.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;

@SuppressWarnings(value = "UnnecessaryInterfaceModifier")
public interface ThrowingRunnable extends Runnable {

  public abstract void runChecked();

  public default void handleError(@NotNull Throwable throwable) {
    throw new RuntimeException(throwable);
  }

  @Override
  public default void run() {
    try {
      runChecked();
    } catch (Throwable throwable) {
      handleError(throwable);
    }
  }
}
