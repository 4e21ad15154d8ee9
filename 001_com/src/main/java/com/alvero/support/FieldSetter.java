package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

/**
 * Writes a field that the holder's class does not expose, through {@link NativeFieldAccessor}.
 */
public final class FieldSetter<T> {
  @NotNull private final NativeFieldAccessor<T> accessor;

  public FieldSetter(@NotNull Class<? extends T> clazz, @NotNull String fieldName) throws Exception {
    // The accessor is built once here and reused by every call to set.
    accessor = new NativeFieldAccessor<>(clazz, fieldName);
  }

  public void set(@Nullable2 T instance, @Nullable2 Object value) {
    accessor.set(instance, value);
  }
}
