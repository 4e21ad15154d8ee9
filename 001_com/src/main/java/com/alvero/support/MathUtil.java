package com.alvero.support;

/**
 * The number helpers of {@link Utils} under the name that the sparse arrays use.
 */
final class MathUtil extends Utils {
  private MathUtil() {
  }
}
