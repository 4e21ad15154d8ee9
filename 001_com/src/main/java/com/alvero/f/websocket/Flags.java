/*
 * Bit masks for a frame's one-byte flags field; each constant sets a single bit.
 */
package com.alvero.f.websocket;

public final class Flags {
   public static final byte FLAG_1 = 1;
   public static final byte FLAG_2 = 2;
   public static final byte FLAG_4 = 4;
   public static final byte FLAG_8 = 8;
   public static final byte FLAG_16 = 16;
}
