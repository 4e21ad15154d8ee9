/*
 * WebSocketChannelInitializer installs it only when WsSettings logging is enabled, after the
 * WebSocket handlers.
 */
package com.alvero.f.websocket;

import com.alvero.util2.log.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.proxy.ProxyConnectionEvent;

import lombok.SneakyThrows;

/**
 * Logs the "Connected to proxy" event once, then removes itself from the pipeline.
 */
public final class ProxyConnectLogHandler extends ChannelInboundHandlerAdapter {
    @Override
    @SneakyThrows
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        if (evt instanceof ProxyConnectionEvent) {
            ProxyConnectionEvent e = (ProxyConnectionEvent) evt;
            Log.trace("Connected to proxy; " + e);
            // The event is still forwarded after removal, so handlers further on receive it too.
            ctx.pipeline().remove(this);
        }
        super.userEventTriggered(ctx, evt);
    }
}
