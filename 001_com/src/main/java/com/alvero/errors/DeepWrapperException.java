/*
 * Wrapper level between WrapperChainException and NestedWrapperException that requires a cause.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;

public class DeepWrapperException extends WrapperChainException {
  public DeepWrapperException(@NotNull final Throwable cause) {
    super(cause);
  }
}
