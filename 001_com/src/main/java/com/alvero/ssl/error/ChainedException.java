/*
 * Non-final WrapperException base for the chain wrappers; its constructor just forwards the cause.
 */
package com.alvero.ssl.error;

import org.jetbrains.annotations.NotNull;

public class ChainedException extends WrapperException {
  public ChainedException(@NotNull Throwable cause) {
    super(cause);
  }
}
