/*
 * Wraps a cause together with an optional string tag, readable through getTag and null when none
 * is given.
 */
package com.alvero.ssl.error;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaggedException extends WrapperException {
  private final @Nullable String tag;

  public TaggedException(@NotNull Throwable cause, @Nullable String tag) {
    super(cause);
    this.tag = tag;
  }

  public @Nullable String getTag() {
    return tag;
  }
}
