package com.alvero.support.log;

import com.alvero.annotations.NotNull;
import com.alvero.ag.log.LogFormat;

/**
 * Throwable helpers for code that runs outside the UI's log, such as the attacher process.
 */
public final class Throwables {
  private Throwables() {
  }

  /** The throwable with its stack trace and causes, as the log writes them. */
  public static @NotNull String stackTraceOf(@NotNull Throwable throwable) {
    // Delegates to LogFormat, so the text here matches what the log writes for the same throwable.
    return LogFormat.stackTraceOf(throwable);
  }
}
