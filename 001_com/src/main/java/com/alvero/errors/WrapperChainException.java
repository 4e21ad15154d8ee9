/*
 * Intermediate wrapper, the parent of DeepWrapperException, that passes its non-null cause upward.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;

public class WrapperChainException extends RuntimeWrapperException {
  public WrapperChainException(@NotNull final Throwable cause) {
    super(cause);
  }
}
