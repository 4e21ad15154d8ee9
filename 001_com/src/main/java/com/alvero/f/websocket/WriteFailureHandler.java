/*
 * Reports failed outbound writes to a consumer. Each write's promise gets a listener before the
 * write is passed on, and the listener forwards any failure except ClosedChannelException. It
 * keeps no per-channel state, matching its Sharable marking.
 */
package com.alvero.f.websocket;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.nio.channels.ClosedChannelException;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

@ChannelHandler.Sharable
public final class WriteFailureHandler extends ChannelOutboundHandlerAdapter {
    @NotNull private final Consumer<Throwable> errorHandler;
    
    public WriteFailureHandler(@NotNull Consumer<Throwable> errorHandler) {
        this.errorHandler = errorHandler;
    }
    
    @Override
    @SneakyThrows
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
        // The listener fires whenever the promise completes, whichever later handler or the
        // transport fails it; successful writes have no cause and are skipped.
        promise.addListener((ChannelFutureListener) future -> {
            Throwable cause = future.cause();
            if (cause == null) {
                return;
            }
            // Writes to an already closed channel are not reported
            if (cause instanceof ClosedChannelException) {
                return;
            }
            errorHandler.accept(cause);
        });
        super.write(ctx, msg, promise);
    }
}
