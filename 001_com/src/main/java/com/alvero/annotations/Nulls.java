package com.alvero.annotations;

/**
 * The checks of {@link Preconditions2} under the name that some views import, with the null
 * default.
 */
public final class Nulls extends Preconditions2 {
  private Nulls() {
  }

  /** The value, or the default where the value is null. */
  public static <T> T orDefault(@Nullable2 T value, T defaultValue) {
    // If both are null, null is returned; defaultValue itself is never checked.
    return value != null ? value : defaultValue;
  }
}
