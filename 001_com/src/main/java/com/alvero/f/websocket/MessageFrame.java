/*
 * Frame value holding a message id, a flags byte and a reference-counted payload buffer managed by
 * DefaultByteBufHolder.
 */
package com.alvero.f.websocket;

import com.alvero.util2.Checks;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DefaultByteBufHolder;

import org.jetbrains.annotations.NotNull;

/**
 * Single frame of a message: 4-byte message id, 1-byte flags and the payload
 */
public final class MessageFrame extends DefaultByteBufHolder {
   private final int messageId;
   private final byte flags;

   public MessageFrame(int messageId, byte flags, @NotNull ByteBuf content) {
      super(content);

      this.messageId = messageId;
      this.flags = flags;

      // Rejects an already released buffer through Checks.fail, after the superclass has taken it
      // as content.
      if (content.refCnt() <= 0) Checks.fail();
   }

   public int getMessageId() {
      return messageId;
   }

   public byte getFlags() {
      return flags;
   }

   /**
    * Counts only unread bytes, so for a decoded frame the 5 header bytes are excluded.
    */
   public int getPayloadSize() {
      return content().readableBytes();
   }

   public boolean isFlag1() {
      return (flags & Flags.FLAG_1) != 0;
   }

   public boolean isFlag2() {
      return (flags & Flags.FLAG_2) != 0;
   }

   /**
    * Example: flags 5 has the bits for 1 and 4 set, so isFlag1 and isFlag3 are true and the others
    * false.
    */
   public boolean isFlag3() {
      return (flags & Flags.FLAG_4) != 0;
   }

   public boolean isFlag4() {
      return (flags & Flags.FLAG_8) != 0;
   }
}
