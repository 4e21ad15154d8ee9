/*
 * Netty outbound handler that wraps each outgoing DataFrame in a BinaryWebSocketFrame and passes
 * any other message through unchanged. Keeping no state, one shared INSTANCE can sit in many
 * pipelines.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.CompositeByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

/**
 * Converts WebSocket multiplex frames to binary websocket frames.
 */
@ChannelHandler.Sharable
public final class WebSocketFrameEncoder extends ChannelOutboundHandlerAdapter {

  public static final @NotNull WebSocketFrameEncoder INSTANCE = new WebSocketFrameEncoder();

  private WebSocketFrameEncoder() {
  }

  @NotNull
  public BinaryWebSocketFrame toBinaryFrame(final @NotNull DataFrame frame,
                                            final @NotNull ByteBufAllocator allocator) {
    // Header: one int followed by one byte
    final ByteBuf header = allocator.buffer(5);
    // Big-endian, as ByteBuf writes by default: type 3 with FLAG_CLOSE gives the bytes 00 00 00 03
    // 10.
    header.writeInt(frame.getType());
    header.writeByte(frame.getFlags());

    final CompositeByteBuf composite = allocator.compositeBuffer();
    // true advances the writer index so each part is readable; the composite takes ownership of
    // header and payload, so releasing the websocket frame releases both, with no copying.
    composite.addComponent(true, header);
    composite.addComponent(true, frame.content());
    return new BinaryWebSocketFrame(composite);
  }

  @Override
  public void write(final @NotNull ChannelHandlerContext ctx,
                    final @NotNull Object msg,
                    final @NotNull ChannelPromise promise) {
    ctx.write(msg instanceof DataFrame ?
        toBinaryFrame((DataFrame) msg, ctx.alloc()) : msg, promise);
  }
}
