/*
 * Root of the wrapper exceptions; its cause may be null, as NullCauseException makes use of.
 */
package com.alvero.errors;

import com.alvero.annotations.Nullable;

public class WrapperException extends BaseException {
  public WrapperException(@Nullable final Throwable cause) {
    super(cause);
  }
}
