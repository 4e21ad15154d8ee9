/*
 * Builds the client pipeline for a TLS WebSocket connection, optionally tunnelled through an HTTP
 * or SOCKS5 proxy. The constructor creates the proxy handler and one HandshakeErrorHandler up
 * front. initChannel then adds them, together with fresh codec handlers, in a fixed order. Callers
 * watch that handler's future through getConnectionHandler to learn whether the upgrade succeeded.
 */
package com.alvero.f.websocket;

import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.SocketChannelConfig;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.extensions.compression.WebSocketClientCompressionHandler;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.proxy.ProxyHandler;
import io.netty.handler.proxy.Socks5ProxyHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslHandler;

import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WebSocketChannelInitializer extends ChannelInitializer {
    /**
     * Read once when the class is initialized, whereas configureChannel re-reads the setting for
     * each channel.
     */
    private static final boolean verbose = WsSettings.isLoggingEnabled();
    private final int connectTimeoutMillis;
    
    @NotNull private final SslContext sslContext;
    @NotNull private final URI uri;
    @NotNull private final String authToken;
    
    @NotNull private final ChatChannelHandler channelConfigurer;
    @Nullable private final Consumer<Throwable> errorConsumer;
    @Nullable private final ProxyHandler proxyHandler;
    @NotNull private final HandshakeErrorHandler connectionHandler;
    
    public WebSocketChannelInitializer(int connectTimeoutMillis, @NotNull SslContext sslContext, @NotNull URI uri,
            @NotNull String authToken,
            @NotNull ChatChannelHandler channelConfigurer,
            @Nullable Consumer<Throwable> errorConsumer,
            @Nullable Proxy proxy, @Nullable PasswordAuthentication auth)
    {
        // Built before the HandshakeErrorHandler, which needs it to read an HTTP proxy's response
        // status.
        proxyHandler = createProxyHandler(proxy, auth, connectTimeoutMillis);
        connectionHandler = new HandshakeErrorHandler(proxyHandler);
        
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.sslContext = sslContext;
        this.uri = uri;
        this.authToken = authToken;
        this.channelConfigurer = channelConfigurer;
        this.errorConsumer = errorConsumer;
    }
    
    protected void configureChannel(SocketChannel ch) {
        SocketChannelConfig config = ch.config();
        config.setConnectTimeoutMillis(connectTimeoutMillis);
        ChannelPipeline pipeline = ch.pipeline();
        channelConfigurer.attach(ch);
        if (errorConsumer != null) {
            // Added first so it sits nearest the head: every outbound write, including those from
            // the proxy and TLS handlers, passes through it.
            pipeline.addLast(new WriteFailureHandler(errorConsumer));
        }
        if (proxyHandler != null) {
            // Placed before TLS so the proxy negotiation runs on raw bytes and the TLS session
            // then travels through the established tunnel.
            pipeline.addLast(proxyHandler);
        }
        // Gives the TLS engine the peer host and port, which it uses for example for SNI.
        SslHandler ssl = sslContext.newHandler(ch.alloc(), uri.getHost(), uri.getPort());
        WebSocketClientProtocolConfig.Builder wsConfigBuilder = WebSocketClientProtocolConfig.newBuilder()
            .webSocketUri(uri)
            .allowExtensions(true)
            .handshakeTimeoutMillis(WsSettings.getHandshakeTimeout());
        
        DefaultHttpHeaders customHeaders = new DefaultHttpHeaders();
        String osAgent = System.getProperty("http.agent");
        // The JVM's http.agent property, when non-empty, becomes the User-Agent. An empty
        // authToken sends no Authorization header, while "abc" sends "Bearer abc".
        if (!StringUtils.isEmpty(osAgent)) customHeaders.add(HttpHeaderNames.USER_AGENT, osAgent);
        if (!authToken.isEmpty()) {
            customHeaders.add(HttpHeaderNames.AUTHORIZATION, "Bearer " + authToken);
        }
        wsConfigBuilder.customHeaders(customHeaders);
        // Inbound order: the prefix check sees raw bytes, TLS decrypts, and the HTTP codec with a
        // 1024-byte aggregator assembles the handshake response. The protocol handler performs the
        // upgrade, and connectionHandler follows it to receive its handshake events and earlier
        // exceptions. Frames are then aggregated, decoded and delivered to channelConfigurer.
        pipeline.addLast(
            new MagicPrefixHandler(),
            ssl,
            new HttpClientCodec(),
            new HttpObjectAggregator(1024),
            new ErrorResponseHandler(connectionHandler),
            WebSocketClientCompressionHandler.INSTANCE,
            new WebSocketClientProtocolHandler(wsConfigBuilder.build()),
            connectionHandler,
            // If a WebSocket frame exceeds the limit, WebSocketFrameAggregator will throw TooLongFrameException
            new WebSocketFrameAggregator(WsSettings.getMaxInboundFrameLength()),
            FrameDecoder.INSTANCE,
            FrameEncoder.INSTANCE,
            channelConfigurer
        );
        // Logging handlers go after channelConfigurer, and ErrorForwardHandler goes last so
        // exceptions no earlier handler stopped end there.
        if (WsSettings.isLoggingEnabled()) {
            pipeline.addLast(new CertificateLoggingHandler(ssl));
            pipeline.addLast(new ProxyConnectLogHandler());
        }
        if (errorConsumer != null) {
            pipeline.addLast(new ErrorForwardHandler(errorConsumer));
        }
    }
    
    @Nullable
    private static ProxyHandler createProxyHandler(@Nullable Proxy proxy, @Nullable PasswordAuthentication auth,
            int timeout)
    {
        // No proxy, or a proxy of neither HTTP nor SOCKS type below, yields null and a direct
        // connection.
        if (proxy == null) return null;
        
        Proxy.Type type = proxy.type();
        final ProxyHandler h;
        if (type == Proxy.Type.HTTP) {
            if (auth != null) {
                // The password char array is turned into a String for Netty's handler.
                h = new HttpProxyHandler(proxy.address(), auth.getUserName(), new String(auth.getPassword()));
            } else {
                h = new HttpProxyHandler(proxy.address());
            }
            if (verbose) {
                Log.trace("Proxy handler=" + h + "; type=" + type);
            }
        } else if (type == Proxy.Type.SOCKS) {
            if (auth != null) {
                h = new Socks5ProxyHandler(proxy.address(), auth.getUserName(), new String(auth.getPassword()));
            } else {
                h = new Socks5ProxyHandler(proxy.address());
            }
            if (verbose) {
                Log.trace("Proxy handler=" + h + "; type=" + type);
            }
        } else {
            if (verbose) {
                Log.trace("Unknown proxy type=" + type);
            }
            return null;
        }
        // The proxy negotiation gets the same timeout as the socket connect.
        h.setConnectTimeoutMillis(timeout);
        return h;
    }
    
    @NotNull
    public HandshakeErrorHandler getConnectionHandler() {
        return connectionHandler;
    }
    
    @Override
    protected void initChannel(Channel ch) {
        // Requires a SocketChannel; any other channel type fails the cast.
        configureChannel((SocketChannel) ch);
    }
}
