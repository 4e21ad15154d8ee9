/*
 * Plain final WrapperException that only carries the given cause.
 */
package com.alvero.ssl.error;

import org.jetbrains.annotations.NotNull;

public final class WrappedException extends WrapperException {
  public WrappedException(@NotNull Throwable cause) {
    super(cause);
  }
}
