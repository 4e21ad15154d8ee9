/*
 * Logs the first successful proxy connection event for a channel and then removes itself, so it
 * logs at most once per pipeline.
 */
package com.alvero.websocket;

import com.alvero.util2.log.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.proxy.ProxyConnectionEvent;

import lombok.SneakyThrows;

/** Listens for the initial proxy success connection. */
public final class ProxyConnectedLogger extends ChannelInboundHandlerAdapter {

    @Override
    @SneakyThrows
    public void userEventTriggered(ChannelHandlerContext context, Object event) {
        if (event instanceof ProxyConnectionEvent) {
            ProxyConnectionEvent connectEvent = (ProxyConnectionEvent) event;
            Log.info("Connected to proxy; " + connectEvent);
            // Removal happens only on a proxy event; other events pass through and leave the
            // handler in place.
            context.pipeline().remove(this);
        }
        // The proxy event is still forwarded so later handlers receive it.
        super.userEventTriggered(context, event);
    }
}
