/*
 * Turns each inbound binary WebSocket frame into a DataFrame by reading a 4-byte type and a 1-byte
 * flag field off the front of its content, then passes the rest downstream.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

/**
 * Holds no state, so one shared instance can sit in many pipelines.
 */
@ChannelHandler.Sharable
public final class FrameDecoder extends ChannelInboundHandlerAdapter {
  @NotNull
  public static final FrameDecoder INSTANCE = new FrameDecoder();

  private FrameDecoder() {}

  @Override
  public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg){
    // Any other message type fails this cast, and content shorter than 5 bytes fails the reads.
    // The content's reference passes to the DataFrame without an extra retain.
    ByteBuf buf = ((BinaryWebSocketFrame) msg).content();
    int type = buf.readInt();
    byte flags = buf.readByte();
    ctx.fireChannelRead(new DataFrame(type, flags, buf));
  }

}
