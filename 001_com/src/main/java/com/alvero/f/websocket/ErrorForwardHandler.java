/*
 * Hands each exception that reaches it to a consumer. WebSocketChannelInitializer adds it last in
 * the pipeline when an error consumer is supplied.
 */
package com.alvero.f.websocket;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

@ChannelHandler.Sharable
public final class ErrorForwardHandler extends ChannelInboundHandlerAdapter {
    @NotNull private final Consumer<Throwable> errorConsumer;

    public ErrorForwardHandler(@NotNull Consumer<Throwable> errorConsumer) {
        this.errorConsumer = errorConsumer;
    }

    /**
     * The exception is not passed any further along the pipeline.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        errorConsumer.accept(cause);
    }
}
