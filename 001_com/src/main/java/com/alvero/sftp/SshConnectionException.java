/*
 * An SSH connection failure that keeps the ConnectionParams in use as a final public field, and
 * passes the message and optional cause to the base exception.
 */
package com.alvero.sftp;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.connection.BaseSshException;

public class SshConnectionException extends BaseSshException {
  @NotNull public final ConnectionParams params;

  public SshConnectionException(
      @NotNull ConnectionParams params, @NotNull String message, @Nullable2 Throwable cause) {
    super(message, cause);
    this.params = params;
  }
}
