/*
 * NestedChainException subtype, open for extension, that only forwards its cause.
 */
package com.alvero.ssl.error;

import org.jetbrains.annotations.NotNull;

public class DeepNestedException extends NestedChainException {
  public DeepNestedException(@NotNull Throwable cause) {
    super(cause);
  }
}
