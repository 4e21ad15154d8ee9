/*
 * ChainedException subtype extended by the deeper nested variants; it only forwards its cause.
 */
package com.alvero.ssl.error;

import org.jetbrains.annotations.NotNull;

public class NestedChainException extends ChainedException {
  public NestedChainException(@NotNull Throwable cause) {
    super(cause);
  }
}
