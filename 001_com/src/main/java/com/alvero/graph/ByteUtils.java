/*
 * Static helpers that pack two ints into a long and convert longs to big-endian bytes and back.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

public final class ByteUtils {
  public static long pack(int a, int b) {
    // The mask stops a negative a from filling the high half, so pack(-1, 1) gives 0x1FFFFFFFF.
    return (((long)a) & 0xffffffffL) | (((long)b) << 32);
  }

  public static long combine(int low, int high) { return pack(low, high); }

  @NotNull
  public static byte[] toBytes(long v) {
    byte[] data = new byte[8];
    for (int i = 0; i < 8; i++) {
      data[7 - i] = (byte)(v >> (i * 8));
    }
    return data;
  }

  public static long readUnsigned(@NotNull byte[] data, int start, int len) {
    long r = 0;
    // len acts as an exclusive end index, and bytes are read most significant first.
    for (int i = start; i < len; i++) {
      int v = data[i] & 0xff;
      r = (r << 8) + v;
    }
    return r;
  }
}
