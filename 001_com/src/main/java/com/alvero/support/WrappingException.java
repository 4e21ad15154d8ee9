package com.alvero.support;

import com.alvero.annotations.NotNull;

/**
 * Unchecked exception wrapping another throwable.
 */
public final class WrappingException extends RuntimeException {

  public WrappingException(@NotNull Throwable cause) {
    // The message becomes the cause's toString.
    super(cause);
  }

}
