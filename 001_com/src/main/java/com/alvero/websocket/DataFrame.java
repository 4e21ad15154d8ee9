/*
 * Holds one decoded binary frame: an integer type, a flag byte and the remaining payload buffer.
 * The frame owns the buffer's reference through DefaultByteBufHolder, so releasing the frame
 * releases the buffer.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DefaultByteBufHolder;

public final class DataFrame extends DefaultByteBufHolder {
  private final int type;
  private final byte flags;

  public DataFrame(int type, byte flags, @NotNull ByteBuf data) {
    super(data);
    this.type = type;
    this.flags = flags;

    // Rejects a buffer whose reference count is already zero.
    Preconditions2.requirePositive(data.refCnt());
  }

  public int getType() {
    return type;
  }

  public byte getFlags() {
    return flags;
  }

  /**
   * Counts only unread bytes, so after FrameDecoder has consumed the 5-byte header, a 105-byte
   * frame reports 100.
   */
  public int getPayloadLength() {
    return content().readableBytes();
  }

  /**
   * Flags are bit masks: 1 final, 2 compressed, 4 masked, 8 control.
   */
  public boolean isFinal() {
    return (flags & 1) != 0;
  }

  /** Bit 1, which the sending {@link ChatOutputStream} sets on the first frame of a chat. */
  public boolean isFirst() {
    return isFinal();
  }

  public boolean isCompressed() {
    return (flags & 2) != 0;
  }

  public boolean isMasked() {
    return (flags & 4) != 0;
  }

  public boolean isControl() {
    return (flags & 8) != 0;
  }
}
