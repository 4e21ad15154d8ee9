/*
 * Snapshot exception carrying only a message, passed unchanged to SnapshotException.
 */
package com.alvero.clr.protocol;

import com.alvero.annotations.NotNull;
import com.alvero.support.SnapshotException;

public class HostException extends SnapshotException {
  public HostException(@NotNull String message) {
    super(message);
  }
}
