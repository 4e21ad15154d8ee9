/*
 * Outbound handler that turns each MessageFrame into a binary WebSocket frame with a 5-byte header
 * (int id, then byte flags) ahead of the payload; any other message passes through untouched.
 */
package com.alvero.f.websocket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.CompositeByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

import org.jetbrains.annotations.NotNull;

/**
 * Serializes layer2 frames into (WebSocket)frame stream
 */
@ChannelHandler.Sharable
public final class FrameEncoder extends ChannelOutboundHandlerAdapter {
   public static final @NotNull FrameEncoder INSTANCE = new FrameEncoder();

   private FrameEncoder() {
   }

   public @NotNull BinaryWebSocketFrame encode(@NotNull MessageFrame msg, @NotNull ByteBufAllocator alloc) {
      // Example: id 7 and flags 3 give the bytes 00 00 00 07 03, since writeInt writes big-endian.
      ByteBuf internal2 = alloc.buffer(5);
      internal2.writeInt(msg.getMessageId());
      internal2.writeByte(msg.getFlags());

      CompositeByteBuf buf = alloc.compositeBuffer();
      // Passing true moves the composite's writer index forward so the added bytes are readable;
      // the payload buffer is added as a component without copying.
      buf.addComponent(true, internal2);

      buf.addComponent(true, msg.content());

      return new BinaryWebSocketFrame(buf);
   }

   @Override
   public void write(@NotNull ChannelHandlerContext context, @NotNull Object msgObj, @NotNull ChannelPromise promise) {
      Object src = msgObj;

      // Only MessageFrame is converted; anything already encoded, such as a close frame, goes out
      // as it is.
      if (src instanceof MessageFrame) {
         MessageFrame internalFrame = (MessageFrame)src;
         src = encode(internalFrame, context.alloc());
      }

      context.write(src, promise);
   }
}
