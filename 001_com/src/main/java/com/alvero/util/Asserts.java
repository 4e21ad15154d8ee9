/*
 * Static runtime checks that throw unchecked exceptions when a condition does not hold. fail
 * always throws IllegalStateException, while the other checks throw IllegalArgumentException with
 * the offending values in the message.
 */
package com.alvero.util;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class Asserts {
  private Asserts() {}
  public static void arrayFilled(final @NotNull Object[] array) {
    // Scans from the end, so the index reported is the last null; for [null, x, null] the message
    // is "array contains null at 2; length=3". An empty array passes.
    for (int i = array.length - 1; i >= 0; i--) if (array[i] == null) throw new IllegalArgumentException("array contains null at " + i + "; length=" + array.length);
  }
  public static void fail() {
    throw new IllegalStateException("assertion failed");
  }
  public static void assertEqual(final int a, final int b) {
    if (a != b) throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
  }
  public static void assertEqual(final long a, final long b) {
    if (a != b) throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
  }
  public static void assertEqual(final double a, final double b) {
    // Uses primitive !=, so NaN never equals NaN and fails the check, while 0.0 and -0.0 count as
    // equal and pass.
    if (a != b) throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
  }
  public static void assertEqual(final float a, final float b) {
    if (a != b) throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
  }
  public static void assertEqual(final boolean a, final boolean b) {
    if (a != b) throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
  }
  public static void assertEqual(final Object a, final Object b) {
    // Objects.equals treats two nulls as equal and otherwise calls a.equals(b).
    if (!Objects.equals(a, b)) throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
  }

}
