/*
 * Direct WrapperException subclass that wraps a non-null cause and has no extra state.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;

final public class WrappedException extends WrapperException {
  public WrappedException(@NotNull final Throwable cause) {
    super(cause);
  }
}
