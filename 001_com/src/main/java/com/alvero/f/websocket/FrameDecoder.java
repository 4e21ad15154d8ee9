/*
 * Inbound handler that splits each binary WebSocket frame into a MessageFrame made of a 4-byte id,
 * a 1-byte flags value and the remaining payload.
 */
package com.alvero.f.websocket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

import org.jetbrains.annotations.NotNull;

/**
 * Parses (WebSocket)frame stream into layer2 frames
 */
@ChannelHandler.Sharable
public final class FrameDecoder extends ChannelInboundHandlerAdapter {
   public static final @NotNull FrameDecoder INSTANCE = new FrameDecoder();

   private FrameDecoder() {
   }

   @Override
   public void channelRead(@NotNull ChannelHandlerContext context, @NotNull Object msg) {
      // Expects only BinaryWebSocketFrame here; any other message type fails the cast.
      BinaryWebSocketFrame wsFrame = (BinaryWebSocketFrame)msg;

      ByteBuf content = wsFrame.content();

      int messageId = content.readInt();
      byte flags = content.readByte();

      // The reader index now sits past the 5 header bytes, so the payload starts at the body; the
      // buffer is passed on to the next handler, not released here.
      context.fireChannelRead(new MessageFrame(messageId, flags, content));
   }
}
