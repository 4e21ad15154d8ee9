package com.alvero.support;

/**
 * The number helpers of {@link Utils} under the name that the sparse arrays and the heap dump
 * loader use.
 */
public final class MathUtil extends Utils {
  /**
   * No instances; the static helpers are reached through this name.
   */
  private MathUtil() {
  }

  /** The size rounded up to the 8-byte object alignment of the heap. */
  public static long alignUp(long size) { return (size + 7) & ~7L; }

  public static int minToInt(long a, int b) { return minLongInt(a, b); }
}
