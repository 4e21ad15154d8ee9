package com.alvero.util;

import com.alvero.annotations.NotNull;
import com.alvero.util2.FileAccessException;

/**
 * A {@link FileAccessException} under the name that some dialogs and IDE integrations throw.
 */
public class IdeConnectionException extends FileAccessException {
  public IdeConnectionException(@NotNull String message) {
    super(message);
  }

  /**
   * Keeps the cause, so the underlying failure stays in the stack trace.
   */
  public IdeConnectionException(@NotNull String message, @NotNull Throwable cause) {
    super(message, cause);
  }
}
