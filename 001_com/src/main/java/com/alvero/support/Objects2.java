/*
 * Null-fallback helpers: each returns its nullable first argument when it is set, else the given
 * fallback.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public final class Objects2 {

  @NotNull
  public static <T> T firstNonNull(@Nullable T value1, @NotNull T value2) {
    return value1 != null ? value1 : value2;
  }

  public static int unboxOr(@Nullable Integer i, int defaultValue) {
    return i != null ? i : defaultValue;
  }

}
