/*
 * Checks the first eight bytes reaching it, ahead of TLS decoding. On one of two rejection markers
 * it closes the channel and throws; otherwise it removes itself. Each message is passed on unread.
 */
package com.alvero.f.websocket;

import com.alvero.errors.NullCauseException;
import com.alvero.util2.Checks;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

public class MagicPrefixHandler extends ChannelInboundHandlerAdapter {
    @Nullable private ByteBuf prefixBuffer;

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        // Room for one long; bytes from several reads accumulate here until eight are collected.
        prefixBuffer = ctx.channel().alloc().buffer(Long.BYTES);
    }

    @Override
    @SneakyThrows
    public void handlerRemoved(ChannelHandlerContext ctx) {
        // prefixBuffer is already null once the prefix was inspected; ReferenceCountUtil.release
        // ignores arguments that are not reference-counted, such as null.
        ReferenceCountUtil.release(prefixBuffer);
        super.handlerRemoved(ctx);
    }

    @Override
    @SneakyThrows
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (prefixBuffer == null) Checks.fail();

        // Peek at the first 8 bytes of the stream without consuming them
        ByteBuf byteBuf = (ByteBuf) msg;
        byteBuf.markReaderIndex();
        // Example: reads of 3 then 10 bytes copy 3 then 8, so 11 are buffered and readLong takes
        // the first eight of the stream.
        byteBuf.readBytes(prefixBuffer, Math.min(Long.BYTES, byteBuf.readableBytes()));
        byteBuf.resetReaderIndex();
        if (prefixBuffer.readableBytes() >= Long.BYTES) {
            long bytes = prefixBuffer.readLong();
            prefixBuffer.release();
            prefixBuffer = null;
            // The peer answered with a rejection marker instead of a TLS/HTTP response
            if (bytes == 123456789L || bytes == 987654321L) {
                ReferenceCountUtil.release(msg);
                ctx.close();
                // The exception travels on to HandshakeErrorHandler, which fails the handshake
                // future with it.
                throw new NullCauseException();
            }
            ctx.pipeline().remove(this);
        }
        super.channelRead(ctx, msg);
    }
}
