/*
 * Deepest level of the wrapper chain, adding nothing but its required cause.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;

final public class NestedWrapperException extends DeepWrapperException {
  public NestedWrapperException(@NotNull final Throwable cause) {
    super(cause);
  }
}
