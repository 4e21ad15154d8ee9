/*
 * Final ChainedException subtype that only wraps a given cause.
 */
package com.alvero.ssl.error;

import org.jetbrains.annotations.NotNull;

public final class BrokenChainException extends ChainedException {
  public BrokenChainException(@NotNull Throwable cause) {
    super(cause);
  }
}
