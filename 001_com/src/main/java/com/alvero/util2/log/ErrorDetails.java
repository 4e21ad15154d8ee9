package com.alvero.util2.log;

import com.alvero.annotations.NotNull;

/** A throwable in one line for a log message (see {@link Exceptions}). */
public final class ErrorDetails {
  private ErrorDetails() {
  }

  /**
   * Output is exactly that of Exceptions.describe.
   */
  public static @NotNull String describe(@NotNull Throwable e) {
    return Exceptions.describe(e);
  }
}
