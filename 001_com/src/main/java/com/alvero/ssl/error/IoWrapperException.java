/*
 * Carries an IOException as an unchecked exception; getIoCause casts the stored cause back to
 * IOException.
 */
package com.alvero.ssl.error;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/** This class wraps an {@link IOException}. */
public final class IoWrapperException extends WrapperException {
  public IoWrapperException(@NotNull IOException cause) {
    super(cause);
  }

  public @NotNull IOException getIoCause() {
    return (IOException)getCause();
  }
}
