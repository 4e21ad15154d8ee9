package com.alvero.snapshot;

import com.alvero.annotations.NotNull;

public final class ByteCodec {
  /**
   * a fills the low 32 bits without sign extension and b the high 32; pack(-1, 1) gives
   * 0x1_FFFFFFFF.
   */
  public static long pack(int a, int b) { return ((long)a & 0xffffffffL) | ((long)b << 32); }

  /**
   * Big-endian over bytes[start, after); more than 8 bytes shift out the leading ones.
   */
  public static long decode(final @NotNull byte[] bytes, int start, int after) {
    long r = 0;
    for (int i = start; i < after; i++) {
      r = (r << 8) + (bytes[i] & 0xFF);
    }
    return r;
  }

  public static @NotNull byte[] encode(long v) {
    final byte[] r = new byte[8];
    for (int i = 0; i < 8; i++) {
      // Big-endian: the most significant byte goes to r[0], so decode(encode(v), 0, 8) returns v.
      r[7 - i] = (byte) (v >> (i * 8));
    }
    return r;
  }

  // Names under which the readers pack two ints: the first is the low half.
  public static long combine(int low, int high) { return pack(low, high); }

  public static long packInts(int low, int high) { return pack(low, high); }

  // Further names of the same helpers: toLong reads big-endian bytes, pairKey and toUnsigned pack two ints (first low),
  // inlineBytes gives the eight big-endian bytes of a value kept inline in place of a file position.
  public static long toLong(final @NotNull byte[] bytes, int start, int after) { return decode(bytes, start, after); }

  public static long pairKey(int low, int high) { return pack(low, high); }

  public static long toUnsigned(int low, int high) { return pack(low, high); }

  public static @NotNull byte[] inlineBytes(long v) { return encode(v); }

  /** Two ints in one value, e.g. a field reference's referrer and field index as a row key. */
  public static long encode(int low, int high) { return pack(low, high); }
}
