package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.support.PathUtil;
import com.alvero.support.Strings;

/** The string helpers of {@link Strings} under the name that the launcher and server configs use. */
public final class TextUtil extends Strings {
  private TextUtil() {
  }

  /**
   * Delegates to PathUtil, not Strings.
   */
  public static @NotNull String normalizePath(@NotNull String path) {
    return PathUtil.normalize(path);
  }
}
