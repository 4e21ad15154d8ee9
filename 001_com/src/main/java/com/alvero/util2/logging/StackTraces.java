package com.alvero.util2.logging;

import com.alvero.annotations.NotNull;
import com.alvero.ag.log.LogFormat;
import com.alvero.util.logging.LogUtil;

/** The stack trace of a throwable as text, in the form of the log. */
public class StackTraces {
  /**
   * Protected rather than private so alias classes such as ExceptionUtil can extend it.
   */
  protected StackTraces() {
  }

  public static @NotNull String format(@NotNull Throwable e) {
    return LogUtil.formatStackTrace(e);
  }

  /**
   * Same text as format(e); both names stay in use.
   */
  public static @NotNull String getStackTrace(@NotNull Throwable e) {
    return format(e);
  }

  /** Appends the frames from the given index on, one "\tat ..." line each. */
  public static void appendStackTrace(@NotNull StringBuilder result, @NotNull StackTraceElement[] trace, int fromIndex) {
    LogFormat.appendStackTrace(result, trace, fromIndex);
  }
}
