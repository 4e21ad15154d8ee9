/*
 * Unchecked wrapper for a required cause that adds no state of its own.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;

final public class ChainedException extends RuntimeWrapperException {
  public ChainedException(@NotNull final Throwable cause) {
    super(cause);
  }
}
