/*
 * Runtime exception whose message comes only from a settable field, never from its cause.
 */
package com.alvero.errors;

import com.alvero.annotations.Nullable;

public class BaseException extends RuntimeException {
  @Nullable
  private String myMessage;

  public BaseException(@Nullable final Throwable cause) {
    super(cause);
  }

  @Nullable
  @Override
  public String getMessage() {
    // Null until setMessage is called, even when a cause was given.
    return myMessage;
  }

  public void setMessage(@Nullable final String message) {
    myMessage = message;
  }
}
