package com.alvero.util2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LazyValue<T> {
  /**
   * A separate flag lets a null result be cached instead of recomputed on every call.
   */
  private boolean valueComputed = false;
  @Nullable
  private T value;

  @Nullable
  protected abstract T computeValue();

  @Nullable
  public final T getValue() {
    if (!valueComputed) {
      value = computeValue();
      valueComputed = true;
    }
    return this.value;
  }

  @NotNull
  public final T requireValue() {
    T value = getValue();
    if(value == null) Checks.fail();
    return value;
  }

  /**
   * The next getValue call recomputes.
   */
  public final void reset2() {
    valueComputed = false;
    value = null;
  }
}
