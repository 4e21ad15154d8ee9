/*
 * MessageException base for exceptions built around a cause, which may be null.
 */
package com.alvero.ssl.error;

import org.jetbrains.annotations.Nullable;

public class WrapperException extends MessageException {
  public WrapperException(@Nullable Throwable cause) {
    super(cause);
  }
}
