package com.alvero.support;

import com.alvero.annotations.NotNull;

/**
 * Reads a field that the holder's class does not expose, through {@link NativeFieldAccessor}.
 */
public final class FieldAccess {
  private FieldAccess() {
  }

  /** Any failure, a missing field included, is rethrown as RuntimeException. */
  public static <T> Object getField(@NotNull Class<? extends T> clazz, @NotNull String fieldName, @NotNull T holder) {
    // No accessor is kept between calls, unlike FieldSetter, which builds one in its constructor.
    return NativeFieldAccessor.readField(clazz, fieldName, holder);
  }
}
