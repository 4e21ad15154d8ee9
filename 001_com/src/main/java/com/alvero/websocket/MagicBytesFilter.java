/*
 * Inspects the first eight inbound bytes of a channel and closes the channel when they match
 * either constant; otherwise it steps out of the pipeline. Bytes are copied into a private
 * eight-byte buffer without consuming the inbound message, so later handlers still see every byte.
 * The buffer may fill across several reads. It is released either once the check is made or when
 * the handler is removed, whichever comes first.
 */
package com.alvero.websocket;

import com.alvero.util2.Checks;
import com.alvero.annotations.Nullable;
import com.alvero.errors.NullCauseException;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import lombok.SneakyThrows;

/** Closes channel on MAGIC bytes and removes self from the pipeline. */
public class MagicBytesFilter extends ChannelInboundHandlerAdapter {

    /**
     * Compared against the first eight inbound bytes read as one big-endian long.
     */
    private static final long MAGIC = 123456789L;

    private static final long MAGIC2 = 987654321;

    /** Buffer for the magic block. */
    private @Nullable ByteBuf magicBuffer;

    @Override
    public void handlerAdded(ChannelHandlerContext context) {
        // Sized for exactly one long, which is all the check ever needs.
        magicBuffer = context.channel().alloc().buffer(Long.BYTES);
    }

    @Override
    @SneakyThrows
    public void handlerRemoved(ChannelHandlerContext context) {
        // After a completed check the field is null, and releasing null does nothing, so this does
        // not release the buffer twice.
        ReferenceCountUtil.release(magicBuffer);
        super.handlerRemoved(context);
    }

    @Override
    @SneakyThrows
    public void channelRead(ChannelHandlerContext context, Object message) {
        Checks.requireNonNull(magicBuffer);
        ByteBuf buffer = (ByteBuf) message;
        buffer.markReaderIndex();
        // Takes at most the bytes still missing from the eight; a three-byte first read copies
        // three, and the next read adds up to five more.
        buffer.readBytes(magicBuffer, Math.min(Long.BYTES, buffer.readableBytes()));
        // Restores the reader index marked above, so the copy leaves the message unread for the
        // next handler.
        buffer.resetReaderIndex();
        if (magicBuffer.readableBytes() >= Long.BYTES) {
            long magic = magicBuffer.readLong();
            magicBuffer.release();
            magicBuffer = null;
            // On a match the message is released here because it is never forwarded, and the
            // thrown NullCauseException makes ProxyConnectHandler fail its connect future with it.
            if (magic == MAGIC || magic == MAGIC2) {
                ReferenceCountUtil.release(message);
                context.close();
                throw new NullCauseException();
            }
            // A non-matching prefix is checked only once; after removal, later reads bypass this
            // handler.
            context.pipeline().remove(this);
        }
        // Reached for every read shorter than eight bytes in total and for the read that completes
        // a non-matching check.
        super.channelRead(context, message);
    }
}
