/*
 * Wraps any Throwable, checked ones included, as an unchecked RuntimeWrapperException.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;

final public class ThrowableWrapperException extends RuntimeWrapperException {
  public ThrowableWrapperException(@NotNull final Throwable cause) {
    super(cause);
  }
}
