/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;

public class LogException extends RuntimeException {
  public LogException(@NotNull String message) {
    super(message);
  }
}
