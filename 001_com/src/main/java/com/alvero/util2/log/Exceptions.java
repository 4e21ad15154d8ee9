package com.alvero.util2.log;

import com.alvero.annotations.NotNull;

/** A throwable in one line for a log message: itself and each of its causes. */
public final class Exceptions {
  private Exceptions() {
  }

  public static @NotNull String describe(@NotNull Throwable e) {
    StringBuilder b = new StringBuilder(e.toString());
    // Stops at a cause that is the throwable before it in the chain; e moves along so each step
    // compares with its predecessor.
    for (Throwable cause = e.getCause(); cause != null && cause != e; cause = cause.getCause()) {
      // Example: "java.io.IOException: read failed; caused by java.io.EOFException".
      b.append("; caused by ").append(cause);
      e = cause;
    }
    return b.toString();
  }
}
