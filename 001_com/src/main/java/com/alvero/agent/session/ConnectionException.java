/*
 * Snapshot exception carrying a message, plus a failure that withCause stores and getFailure reads
 * back.
 */
package com.alvero.agent.session;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.SnapshotException;

public class ConnectionException extends SnapshotException {

  private @Nullable Throwable cause;

  public ConnectionException(final @NotNull String message) {
    super(message);
  }

  /**
   * Returns this so the exception can be built and thrown in one expression; null is accepted.
   */
  public @NotNull ConnectionException withCause(final @Nullable Throwable cause) {
    this.cause = cause;
    return this;
  }

  public @Nullable Throwable getFailure() {
    return cause;
  }

}
