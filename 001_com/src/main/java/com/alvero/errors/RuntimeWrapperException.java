/*
 * Parent of ChainedException, EmptyWrapperException, ThrowableWrapperException and
 * WrapperChainException, with a non-null cause.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;

public class RuntimeWrapperException extends WrapperException {
  public RuntimeWrapperException(@NotNull final Throwable cause) {
    super(cause);
  }
}
