/*
 * Wraps a cause together with an optional detail string that is kept apart from the message.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

final public class DetailedWrapperException extends WrapperException {
  @Nullable
  private final String detail;

  /**
   * The detail is not passed to setMessage, so getMessage stays null.
   */
  public DetailedWrapperException(@NotNull final Throwable cause, @Nullable final String detail) {
    super(cause);
    this.detail = detail;
  }

  @Nullable
  public String getDetail() {
    return detail;
  }
}
