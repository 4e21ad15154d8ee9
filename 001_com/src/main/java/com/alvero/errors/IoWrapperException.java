/*
 * Wraps an IOException and returns it typed as one.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;

import java.io.IOException;

final public class IoWrapperException extends WrapperException {
  public IoWrapperException(@NotNull final IOException cause) {
    super(cause);
  }

  @NotNull
  public IOException getIoCause() {
    // The cast cannot fail, because the constructor accepts only an IOException.
    return (IOException) getCause();
  }
}
