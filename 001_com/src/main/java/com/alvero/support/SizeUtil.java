package com.alvero.support;

/** The helpers of {@link Utils}, such as size rounding, under the name the heap dump loader uses. */
public final class SizeUtil extends Utils {
  /**
   * No instances: the class only carries the inherited static helpers under this name.
   */
  private SizeUtil() {
  }
}
