/*
 * Turns the outcome of a WebSocket connect, with an optional proxy hop, into one
 * CompletableFuture. A client or server handshake-complete event completes it normally. Handshake
 * timeouts, known handshake, IO, codec and proxy errors, or unregistering before either of those
 * complete it exceptionally with wrapper exceptions. The wrappers carry a message where one is
 * set. The handler removes itself on handshake completion or timeout, so later events and errors
 * skip it. Once the future is done, further complete calls have no effect, so the first outcome
 * wins.
 */
package com.alvero.websocket;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.errors.ChainedException;
import com.alvero.errors.DeepWrapperException;
import com.alvero.errors.DetailedWrapperException;
import com.alvero.errors.EmptyWrapperException;
import com.alvero.errors.NestedWrapperException;
import com.alvero.errors.NullCauseException;
import com.alvero.errors.RuntimeWrapperException;
import com.alvero.errors.ThrowableWrapperException;
import com.alvero.errors.WrapperChainException;
import com.alvero.errors.WrapperException;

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

import lombok.SneakyThrows;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;

/** Listens for the initial successful connect or handshake to report or fail the connect future. */
public final class ProxyConnectHandler extends ChannelInboundHandlerAdapter {

    /**
     * Completed at most once; the first of success, failure or unregistration decides the result.
     */
    private final @NotNull CompletableFuture<Void> connectFuture = new CompletableFuture<>();

    /**
     * Needed only to read the HTTP proxy's response status when the proxy connect fails.
     */
    private final @Nullable ProxyHandler proxyHandler;

    /**
     * Set as the message of handshake-response exceptions only; it stays empty unless
     * setErrorContext is called first.
     */
    private @NotNull String errorContext = "";

    public ProxyConnectHandler(@Nullable ProxyHandler proxyHandler) {
        this.proxyHandler = proxyHandler;
    }

    public @NotNull CompletableFuture<?> getFuture() {
        return connectFuture;
    }

    /**
     * Returns the same future as getFuture.
     */
    public @NotNull CompletableFuture<?> getHandshakeFuture() { return getFuture(); }

    public void setErrorContext(@NotNull String errorContext) {
        this.errorContext = errorContext;
    }

    @Override
    @SneakyThrows
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
        // Handshake rejections are mapped by HTTP status: 401, 404 and 426 each get their own
        // wrapper type, and any other or missing response gets the generic one.
        if (cause instanceof WebSocketClientHandshakeException) {
            WebSocketClientHandshakeException handshakeException = (WebSocketClientHandshakeException) cause;
            HttpResponse response = handshakeException.response();
            WrapperException exception;
            if (response != null && response.status() == HttpResponseStatus.UNAUTHORIZED) {
                exception = new ChainedException(handshakeException);
            } else if (response != null && response.status() == HttpResponseStatus.NOT_FOUND) {
                // The 404 wrapper also carries this response header's value, which is null when
                // the header is absent.
                String server = response.headers().get("YK-Server");
                exception = new DetailedWrapperException(handshakeException, server);
            } else if (response != null && response.status() == HttpResponseStatus.UPGRADE_REQUIRED) {
                exception = new ThrowableWrapperException(cause);
            } else {
                exception = new RuntimeWrapperException(cause);
            }
            exception.setMessage(errorContext);
            connectFuture.completeExceptionally(exception);
        } else if (cause instanceof NullCauseException) {
           // Raised by MagicBytesFilter when the channel is closed on a matching prefix; passed on
           // unwrapped.
           connectFuture.completeExceptionally(cause);
        } else if (cause instanceof IOException || cause instanceof CodecException) {
            // Proxy failures arrive wrapped inside an IO or codec exception, so the decision rests
            // on the inner cause.
            Throwable causeOfCause = cause.getCause();
            if (causeOfCause instanceof HttpProxyHandler.HttpProxyConnectException) {
                connectFuture.completeExceptionally(toProxyException(
                        (HttpProxyHandler.HttpProxyConnectException) causeOfCause));
            } else if (causeOfCause instanceof ProxyConnectException) {
                // Non-HTTP proxy failures get a message built from the proxy exception's own text.
                WrapperChainException exception = new WrapperChainException(cause);
                exception.setMessage("Cannot connect to proxy server: " + causeOfCause.getMessage());
                connectFuture.completeExceptionally(exception);
            } else {
                // Other IO and codec errors are handled here too and, like the cases above, are
                // not fired onward.
                connectFuture.completeExceptionally(new RuntimeWrapperException(cause));
            }
        } else {
            // All other errors are passed on to the next handler.
            super.exceptionCaught(context, cause);
        }
    }

    @Override
    @SneakyThrows
    public void channelUnregistered(ChannelHandlerContext context) {
        // The channel went away before the handshake finished.
        if (!connectFuture.isDone()) {
           // Covers a channel closed before any handshake event, for example an early disconnect,
           // so callers waiting on the future are not left hanging.
           connectFuture.completeExceptionally(new RuntimeWrapperException(new IOException()));
        }
        super.channelUnregistered(context);
    }

    @Override
    @SneakyThrows
    public void userEventTriggered(ChannelHandlerContext context, Object event) {
        // Both client and server completion signals count, so the same handler serves either
        // endpoint role.
        if (WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE == event
                || event instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
            // Removed before completing so that code reacting to the future no longer finds this
            // handler in the pipeline.
            context.pipeline().remove(this);
            connectFuture.complete(null);
        } else if (WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_TIMEOUT == event
                || WebSocketServerProtocolHandler.ServerHandshakeStateEvent.HANDSHAKE_TIMEOUT == event) {
            context.pipeline().remove(this);
            // A timeout fails the future with no cause or message attached.
            connectFuture.completeExceptionally(new EmptyWrapperException());
        }
        // The event still travels onward after removal, so later handlers also see handshake
        // events.
        super.userEventTriggered(context, event);
    }

    /**
     * Gives proxy authentication failures a distinct exception type so callers can tell them apart
     * from other proxy errors.
     */
    private @NotNull DeepWrapperException toProxyException(@NotNull HttpProxyHandler.HttpProxyConnectException e) {
        HttpResponseStatus httpStatus = getProxyStatus();
        if (httpStatus == HttpResponseStatus.PROXY_AUTHENTICATION_REQUIRED) {
            NestedWrapperException exception = new NestedWrapperException(e);
            exception.setMessage("HTTP proxy authentication failed");
            return exception;
        } else {
            DeepWrapperException exception = new DeepWrapperException(e);
            // With a status, for example 502, the message is "HTTP proxy server error. Server
            // returned: 502 Bad Gateway"; without one, the proxy exception's own message is used.
            exception.setMessage(httpStatus != null
                    ? "HTTP proxy server error. Server returned: " + httpStatus
                    : "Cannot connect to HTTP proxy server: " +  e.getMessage());
            return exception;
        }
    }

    private @Nullable HttpResponseStatus getProxyStatus() {
        // Only reached from an HttpProxyConnectException, which comes from an HttpProxyHandler, so
        // the configured handler is expected to be one.
        HttpProxyHandler httpProxyHandler = Checks.requireInstance(proxyHandler, HttpProxyHandler.class);
        try {
            // Private field, read via reflection.
            Field statusField = HttpProxyHandler.class.getDeclaredField("status");
            statusField.setAccessible(true);
            return (HttpResponseStatus) statusField.get(httpProxyHandler);
        } catch (Throwable t) {
            // A reflection failure is rethrown unchecked, so it escapes exceptionCaught instead of
            // completing the future.
            throw new RuntimeException(t);
        }
    }
}
