/*
 * One-bit flags, 0x01 to 0x10, that can be OR-combined in a frame's flags byte.
 */
package com.alvero.websocket;

public final class FrameFlags {

  public static final byte FLAG_FIN = 0x1;
  public static final byte FLAG_SYN = 0x1 << 1;
  public static final byte FLAG_ACK = 0x1 << 2;
  public static final byte FLAG_ERROR = 0x1 << 3;
  public static final byte FLAG_CLOSE = 0x1 << 4;
}
