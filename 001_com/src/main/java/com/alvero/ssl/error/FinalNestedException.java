/*
 * Final leaf of the nested chain hierarchy that only forwards its cause.
 */
package com.alvero.ssl.error;

import org.jetbrains.annotations.NotNull;

public final class FinalNestedException extends DeepNestedException {
  public FinalNestedException(@NotNull Throwable cause) {
    super(cause);
  }
}
