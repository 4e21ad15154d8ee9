/*
 * Sharable outbound handler that watches the result of every write passing through it and reports
 * failed writes to one consumer. Failures caused by a closed channel are not reported.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import lombok.SneakyThrows;

import java.nio.channels.ClosedChannelException;
import java.util.function.Consumer;

/** Write error handler for ChannelPipelines. */
@ChannelHandler.Sharable
public final class WriteErrorHandler extends ChannelOutboundHandlerAdapter {

    private final @NotNull Consumer<Throwable> errorConsumer;

    /**
     * @param errorConsumer error target to forward exceptions to
     */
    public WriteErrorHandler(@NotNull Consumer<Throwable> errorConsumer) {
        this.errorConsumer = errorConsumer;
    }

    @Override
    @SneakyThrows
    public void write(ChannelHandlerContext context, Object message, ChannelPromise promise) {
        // The listener is attached before the write goes on, so it fires when this write's promise
        // completes, after later outbound handlers and the transport have run.
        promise.addListener((ChannelFutureListener) future -> {
            // No need to report if channel is closed.
            Throwable cause = future.cause();
            if (cause == null) return;
            // A write failing because the channel is closed is expected during shutdown and is not
            // reported.
            if (cause instanceof ClosedChannelException) return;
            errorConsumer.accept(cause);
        });
        // The promise is passed along unchanged so the caller still sees the write's own result.
        super.write(context, message, promise);
    }
}
