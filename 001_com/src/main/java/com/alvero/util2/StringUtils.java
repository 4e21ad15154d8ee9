package com.alvero.util2;

/**
 * The string helpers of {@link com.alvero.support.StringUtils} under the name that the thread table
 * calls by its full name.
 */
public final class StringUtils extends com.alvero.support.StringUtils {
  /**
   * Shares its simple name with the parent, hence callers use the full name.
   */
  private StringUtils() {
  }
}
