/*
 * Unchecked exception that requires a non-empty message and can carry a cleanup action that
 * callers fetch with getCleanup. The wrap method reuses an existing instance, so wrapping twice
 * adds no extra layer.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

/**
 * Runtime exception with a non-empty message and an optional cleanup action.
 */
public class SnapshotException extends RuntimeException {
  private final @Nullable2 Runnable cleanup;

  public SnapshotException(@NotNull String message) {
    this(message, null, null);
  }

  /**
   * Returns the given throwable itself if it is already a {@link SnapshotException}, otherwise wraps it.
   */
  public static @NotNull SnapshotException wrap(@NotNull Throwable cause) {
    // A null or empty message from the cause falls back to cause.toString(), so the constructor's
    // non-empty rule still holds.
    String message = cause.getMessage();
    return cause instanceof SnapshotException
           ? (SnapshotException)cause
           : new SnapshotException(message == null || message.isEmpty() ? cause.toString() : message, cause);
  }

  public SnapshotException(@NotNull String message,
                           @NotNull Throwable cause) {
    this(message, cause, null);
  }

  public SnapshotException(@NotNull String message,
                           @Nullable2 Throwable cause,
                           @Nullable2 Runnable cleanup) {
    super(message, cause);
    // The check runs after super because the delegating call must come first; an empty message
    // throws a plain RuntimeException instead of building this exception.
    if (message.isEmpty())
      throw new RuntimeException("Empty message");
    this.cleanup = cleanup;
  }

  public SnapshotException(@NotNull String message,
                           @NotNull String cause) {
    this(message, new SnapshotException(cause), null);
  }

  public final @Nullable2 Runnable getCleanup() {
    return cleanup;
  }
}
