/*
 * Final ChainedException that only wraps its cause, with no extra state.
 */
package com.alvero.ssl.error;

import org.jetbrains.annotations.NotNull;

public final class InvalidChainException extends ChainedException {
  public InvalidChainException(@NotNull Throwable cause) {
    super(cause);
  }
}
