package com.alvero.util;

import com.alvero.annotations.NotNull;
import com.alvero.support.EventDispatch;

/**
 * The event-thread helpers of {@link EventDispatch} under the name that some panels use.
 */
public final class EdtUtils extends EventDispatch {
  private EdtUtils() {
  }

  /** Runs the action later on the event dispatch thread. */
  public static void invokeLater(@NotNull Runnable r) {
    runLater(r);
  }

  /**
   * Same as invokeLater: both names queue the action through runLater.
   */
  public static void runOnEdtLater(@NotNull Runnable r) {
    runLater(r);
  }
}
