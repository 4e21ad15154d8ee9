package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

/**
 * The string helpers of {@link Strings} under the name that the site links use.
 */
public final class TextUtils extends Strings {
  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private TextUtils() {
  }

  /** The text, or the default where the text is null or empty. */
  public static @NotNull String ifEmpty(@Nullable2 String s, @NotNull String defaultValue) {
    return defaultIfEmpty(s, defaultValue);
  }
}
