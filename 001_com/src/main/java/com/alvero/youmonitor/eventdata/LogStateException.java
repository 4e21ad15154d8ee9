/*
 * Unchecked exception built from a message alone, with no cause.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;

public class LogStateException extends RuntimeException {
  public LogStateException(@NotNull String message) {
    super(message);
  }
}
