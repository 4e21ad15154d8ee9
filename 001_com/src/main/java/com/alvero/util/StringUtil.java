package com.alvero.util;

import com.alvero.annotations.NotNull;
import com.alvero.support.RandomStrings;
import com.alvero.support.StringUtils;

/**
 * The string helpers of {@link StringUtils} under the name that some views import.
 */
public final class StringUtil extends StringUtils {
  private StringUtil() {
  }

  /** A random string of letters and digits, such as an id. */
  public static @NotNull String randomString(int length) {
    // The length goes to RandomStrings as given; there is no check here.
    return RandomStrings.randomAlphanumeric(length);
  }
}
