package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.support.SnapshotException;

/**
 * A failure whose message is shown to the user as it is: a file that cannot be read or written, or
 * an input that is rejected.
 */
public class FileAccessException extends SnapshotException {
  public FileAccessException(@NotNull String message) {
    super(message);
  }

  public FileAccessException(@NotNull String message, @NotNull Throwable cause) {
    super(message, cause);
  }

  public FileAccessException(@NotNull String message, @NotNull String cause) {
    super(message, cause);
  }

  /**
   * Returns the given throwable itself if it is already a {@link FileAccessException}, otherwise wraps it.
   */
  public static @NotNull FileAccessException wrap(@NotNull Throwable cause) {
    // An existing FileAccessException is returned as it is, so wrapping twice adds no layer.
    return cause instanceof FileAccessException
           ? (FileAccessException)cause
           : new FileAccessException(String.valueOf(cause.getMessage()), cause);
  }
}
