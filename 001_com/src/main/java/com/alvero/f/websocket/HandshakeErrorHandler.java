/*
 * Turns the outcome of connection setup into one future. The handshake-complete event completes it
 * normally. A handshake timeout, a failed handshake response, an I/O or codec failure, or
 * unregistration before any outcome completes it exceptionally, mapped to application exception
 * types by HTTP status or by the proxy error in the cause. The handler removes itself on
 * completion or timeout, so later events and exceptions bypass it. setServerId must run before a
 * failed response arrives for the id to reach the exception message.
 */
package com.alvero.f.websocket;

import com.alvero.ssl.error.BrokenChainException;
import com.alvero.ssl.error.ChainedException;
import com.alvero.ssl.error.WrapperException;
import com.alvero.errors.NullCauseException;
import com.alvero.ssl.error.DeepNestedException;
import com.alvero.ssl.error.FinalNestedException;
import com.alvero.errors.EmptyWrapperException;
import com.alvero.ssl.error.InvalidChainException;
import com.alvero.ssl.error.NestedChainException;
import com.alvero.ssl.error.TaggedException;
import com.alvero.util2.Checks;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.CodecException;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakeException;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.proxy.ProxyConnectException;
import io.netty.handler.proxy.ProxyHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HandshakeErrorHandler extends ChannelInboundHandlerAdapter {
    /**
     * Completed by whichever outcome comes first; later completion attempts on a done future have
     * no effect.
     */
    @NotNull private final CompletableFuture<Void> handshakeFuture;
    /**
     * Read only when an HTTP proxy failure is translated; getProxyStatus requires it to be an
     * HttpProxyHandler.
     */
    @Nullable private final ProxyHandler proxyHandler;
    /**
     * Stays empty unless setServerId is called; it becomes the message of handshake-response
     * exceptions.
     */
    @NotNull private String serverId = "";
    
    public HandshakeErrorHandler(@Nullable ProxyHandler proxyHandler) {
        this.handshakeFuture = new CompletableFuture<>();
        this.proxyHandler = proxyHandler;
    }
    
    public CompletableFuture<?> getReadyFuture() { return getHandshakeFuture(); }

    @NotNull
    public CompletableFuture<?> getHandshakeFuture() {
        return handshakeFuture;
    }
    
    public void setServerId(@NotNull String serverId) {
        this.serverId = serverId;
    }
    
    @Override
    @SneakyThrows
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        WrapperException e;
        // The response, when present, picks the type: 401 gives InvalidChainException and 426
        // gives BrokenChainException. 404 gives TaggedException with the YK-Server header value,
        // which is null if the header is absent. Any other response, or none at all, gives
        // ChainedException.
        if (cause instanceof WebSocketClientHandshakeException) {
            WebSocketClientHandshakeException webSocketHandshakeException =
                (WebSocketClientHandshakeException) cause;
            HttpResponse resp = webSocketHandshakeException.response();
            if (resp != null && resp.status() == HttpResponseStatus.UNAUTHORIZED) {
                e = new InvalidChainException(webSocketHandshakeException);
            } else if (resp != null && resp.status() == HttpResponseStatus.NOT_FOUND) {
                String serverDetails = resp.headers().get("YK-Server");
                e = new TaggedException(webSocketHandshakeException, serverDetails);
            } else if (resp != null && resp.status() == HttpResponseStatus.UPGRADE_REQUIRED) {
                e = new BrokenChainException(cause);
            } else {
                e = new ChainedException(cause);
            }
            // Sets the server id as the message on whichever of the four types was chosen.
            e.setMessage(serverId);
            handshakeFuture.completeExceptionally(e);
            return;
        }
        // Raised by MagicPrefixHandler when the first eight bytes match a rejection marker; it
        // passes through unwrapped.
        if (cause instanceof NullCauseException) {
            handshakeFuture.completeExceptionally(cause);
            return;
        }
        // Proxy failures arrive wrapped in an I/O or codec exception, so the cause one level down
        // decides the mapping.
        if ((cause instanceof IOException) || (cause instanceof CodecException)) {
            Throwable originException = cause.getCause();
            // HttpProxyConnectException is itself a ProxyConnectException, so it must be tested
            // first to get the status-aware message.
            if (originException instanceof HttpProxyHandler.HttpProxyConnectException) {
                handshakeFuture.completeExceptionally(
                    toProxyException((HttpProxyHandler.HttpProxyConnectException) originException));
            } else if (originException instanceof ProxyConnectException) {
                NestedChainException proxyError = new NestedChainException(cause);
                proxyError.setMessage("Cannot connect to proxy server: " + originException.getMessage());
                handshakeFuture.completeExceptionally(proxyError);
            } else {
                handshakeFuture.completeExceptionally(new ChainedException(cause));
            }
            return;
        }
        // Anything else goes unchanged to the next handler and leaves the future pending.
        super.exceptionCaught(ctx, cause);
    }
    
    @Override
    @SneakyThrows
    public void channelUnregistered(ChannelHandlerContext ctx) {
        // The channel went away before any outcome; a message-less IOException marks the lost
        // connection.
        if (!handshakeFuture.isDone()) {
            handshakeFuture.completeExceptionally(new ChainedException(new IOException()));
        }
        super.channelUnregistered(ctx);
    }
    
    @Override
    @SneakyThrows
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        if (WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE == evt ||
            evt instanceof WebSocketServerProtocolHandler.HandshakeComplete)
        {
            // Removal comes before completion, so callbacks run inside complete already see a
            // pipeline without this handler.
            ctx.pipeline().remove(this);
            handshakeFuture.complete(null);
        } else if (WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_TIMEOUT == evt ||
            WebSocketServerProtocolHandler.ServerHandshakeStateEvent.HANDSHAKE_TIMEOUT == evt)
        {
            ctx.pipeline().remove(this);
            // A timeout fails the future with EmptyWrapperException, constructed with no cause.
            handshakeFuture.completeExceptionally(new EmptyWrapperException());
        }
        // Events are passed on in every case, including the ones that removed this handler.
        super.userEventTriggered(ctx, evt);
    }
    
    /**
     * The exception depends on the proxy's status: 407 gives FinalNestedException. Another status
     * gives a message such as "HTTP proxy server error. Server returned: 502 Bad Gateway". No
     * status falls back to the original exception's message.
     */
    @NotNull
    private DeepNestedException toProxyException(@NotNull HttpProxyHandler.HttpProxyConnectException e) {
        HttpResponseStatus proxyStatus = getProxyStatus();
        DeepNestedException proxyException;
        if (proxyStatus == HttpResponseStatus.PROXY_AUTHENTICATION_REQUIRED) {
            proxyException = new FinalNestedException(e);
            proxyException.setMessage("HTTP proxy authentication failed");
        } else {
            proxyException = new DeepNestedException(e);
            if (proxyStatus != null) {
                proxyException.setMessage("HTTP proxy server error. Server returned: " + proxyStatus);
            } else {
                proxyException.setMessage("Cannot connect to HTTP proxy server: " + e.getMessage());
            }
        }
        return proxyException;
    }
    
    // Netty does not expose the status returned by the HTTP proxy, so it is read reflectively
    @Nullable
    private HttpResponseStatus getProxyStatus() {
        if (!(proxyHandler instanceof HttpProxyHandler)) Checks.fail();
        try {
            Field statusField = HttpProxyHandler.class.getDeclaredField("status");
            statusField.setAccessible(true);
            // A null result is handled by toProxyException; any reflection failure is rethrown as
            // a RuntimeException.
            return (HttpResponseStatus) statusField.get(proxyHandler);
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }
    
}
