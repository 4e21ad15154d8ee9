/*
 * Packs two ints into one long through ByteUtils, and sets, tests and clears a single marker bit,
 * bit 31, in such keys.
 */
package com.alvero.graph;

public final class Keys {
  private Keys() {}

  public static long pack(int high, int low) {
    return ByteUtils.pack(high, low);
  }

  public static long packFlagged(int high, int low) {
    return pack(high, low) | HIGH_BIT;
  }

  public static int lowInt(long key) {
    return (int) (key & ~HIGH_BIT);
  }

  public static int highInt(long key) {
    return (int) (key >> 32);
  }

  public static long clearFlag(long key) {
    return key & ~HIGH_BIT;
  }

  public static boolean hasFlag(long key) {
    return (key & HIGH_BIT) != 0;
  }

  private static final long HIGH_BIT = 0x80000000L;
}
