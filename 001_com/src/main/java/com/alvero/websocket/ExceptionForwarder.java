/*
 * Sharable inbound handler that passes each exception reaching it to one consumer given at
 * construction, so a single instance can sit in several pipelines.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.function.Consumer;

/** Error forwarder for ChannelPipelines. */
@ChannelHandler.Sharable
public final class ExceptionForwarder extends ChannelInboundHandlerAdapter {

    private final @NotNull Consumer<Throwable> errorConsumer;

    /**
     * @param errorConsumer error target to forward exceptions to
     */
    public ExceptionForwarder(@NotNull Consumer<Throwable> errorConsumer) {
        this.errorConsumer = errorConsumer;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
        // Calling super is skipped, so the cause goes to the consumer unchanged and is not fired
        // further down the pipeline.
        errorConsumer.accept(cause);
    }
}
