/*
 * Builds the client pipeline for one WebSocket connection carrying chat frames: optional proxy,
 * TLS, the HTTP upgrade with custom headers and compression, then frame aggregation, decoding and
 * encoding ahead of the ChatChannelHandler. The proxy handler and the ProxyConnectHandler are
 * created once in the constructor and added again on each initChannel, and attachChannel accepts
 * only one channel, so one initializer serves a single connection. Error forwarding and trace
 * loggers are added only when their settings call for them.
 */
package com.alvero.websocket;

import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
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

import lombok.val;

import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.util.function.Consumer;

final class ChatWebSocketInitializer
	extends ChannelInitializer {

	private static final boolean traceEnabled = WsConfig.isLoggingEnabled();

	/**
	 * Applied both to the channel and to the proxy handshake.
	 */
	private final int connectTimeoutMillis;
	private final @NotNull SslContext sslContext;
	private final @NotNull URI uri;
	private final @NotNull String bearerToken;
	private final @NotNull ChatChannelHandler chatHandler;
	private final @Nullable2 Consumer<Throwable> errorHandler;

	private final @Nullable2 ProxyHandler proxyHandler;

	private final @NotNull ProxyConnectHandler codecHandler;


	public ChatWebSocketInitializer(
		final int connectTimeoutMillis,
		final @NotNull SslContext sslContext,
		final @NotNull URI uri,
		final @NotNull String bearerToken,
		final @NotNull ChatChannelHandler chatHandler,
		final @Nullable2 Consumer<Throwable> errorHandler,
		final @Nullable2 Proxy proxy,
		final @Nullable2 PasswordAuthentication proxyAuth
	) {

		// Created first because the codec handler is built around it; null when there is no usable
		// proxy.
		this.proxyHandler = createProxyHandler(proxy, proxyAuth, connectTimeoutMillis);

		// The same instance goes into the pipeline and into ErrorResponseHandler, and
		// getCodecHandler exposes it.
		this.codecHandler = new ProxyConnectHandler(this.proxyHandler);

		this.connectTimeoutMillis = connectTimeoutMillis;
		this.sslContext = sslContext;
		this.uri = uri;
		this.bearerToken = bearerToken;
		this.chatHandler = chatHandler;
		this.errorHandler = errorHandler;
	}


	@Override
	protected void initChannel(final Channel ch) {

		val chatChannel = ((SocketChannel) ch);

		chatChannel.config().setConnectTimeoutMillis(this.connectTimeoutMillis);

		val pipeline = chatChannel.pipeline();

		// Binds the handler to this channel and starts its purge task; fails if the handler
		// already has a channel.
		this.chatHandler.attachChannel(ch);

		if (this.errorHandler != null) {
			// Placed first in the pipeline, ahead of the proxy and TLS handlers.
			pipeline.addLast(new WriteErrorHandler(this.errorHandler));
		}

		if (this.proxyHandler != null) {
			// Sits before the TLS handler, so the tunnel is set up on the raw connection and TLS
			// runs through it.
			pipeline.addLast(this.proxyHandler);
		}

		// Host and port from the URI give the TLS engine the peer name.
		val clientSslHandler = this.sslContext.newHandler(chatChannel.alloc(), this.uri.getHost(), this.uri.getPort());

		val wsClientConfig =
			WebSocketClientProtocolConfig.newBuilder()
				.webSocketUri(this.uri)
				.allowExtensions(true)
				.handshakeTimeoutMillis(WsConfig.handshakeTimeout());

		val headers = new DefaultHttpHeaders();

		// User-Agent is sent only when the standard http.agent property is set.
		val agent = System.getProperty("http.agent");
		if (!Strings.isNullOrEmpty(agent)) {
			headers.add(HttpHeaderNames.USER_AGENT, agent);
		}

		// An empty token sends no Authorization header.
		if (!this.bearerToken.isEmpty()) {
			headers.add(HttpHeaderNames.AUTHORIZATION, "Bearer " + this.bearerToken);
		}

		wsClientConfig.customHeaders(headers);

		// Inbound data flows top to bottom, so chat frames reach chatHandler only after TLS, the
		// HTTP upgrade and frame aggregation. The 1024-byte limit bounds aggregated HTTP
		// responses.
		pipeline.addLast(

			new MagicBytesFilter(),
			clientSslHandler,
			new HttpClientCodec(),
			new HttpObjectAggregator(1024),
			new ErrorResponseHandler(this.codecHandler),
			WebSocketClientCompressionHandler.INSTANCE,
			new WebSocketClientProtocolHandler(wsClientConfig.build()),
			this.codecHandler,
			new WebSocketFrameAggregator(WsConfig.maxInboundFrameLength()),
			FrameDecoder.INSTANCE,
			WebSocketFrameEncoder.INSTANCE,
			this.chatHandler);

		// Added after chatHandler and only when tracing is on.
		if (traceEnabled) {
			pipeline.addLast(new SslHandshakeLogger(clientSslHandler));
			pipeline.addLast(new ProxyConnectedLogger());
		}

		if (this.errorHandler != null) {

			// Last in the pipeline, so it sees exceptions not handled earlier.
			pipeline.addLast(new ExceptionForwarder(this.errorHandler));
		}
	}


	private static @Nullable2 ProxyHandler createProxyHandler(
		final @Nullable2 Proxy proxyServer,
		final @Nullable2 PasswordAuthentication proxyAuth,
		final int connectTimeoutMillis
	) {

		// No proxy configured: connect directly.
		if (null == proxyServer) {
			return null;
		}
		val type = proxyServer.type();

		ProxyHandler proxyHandler;

		if (type == Proxy.Type.HTTP) {

			if (proxyAuth != null) {

				// The password char array is copied into a String for the handler.
				proxyHandler = new HttpProxyHandler(proxyServer.address(), proxyAuth.getUserName(), new String(proxyAuth.getPassword()));
			} else {

				proxyHandler = new HttpProxyHandler(proxyServer.address());
			}

			if (traceEnabled) {
				Logger2.info("Proxy handler=" + proxyHandler + "; type=" + type);
			}
		} else if (type == Proxy.Type.SOCKS) {

			// SOCKS proxies are always spoken to as SOCKS5.
			if (proxyAuth != null) {

				proxyHandler = new Socks5ProxyHandler(proxyServer.address(), proxyAuth.getUserName(), new String(proxyAuth.getPassword()));
			} else {
				proxyHandler = new Socks5ProxyHandler(proxyServer.address());
			}

			if (traceEnabled) {
				Logger2.info("Proxy handler=" + proxyHandler + "; type=" + type);
			}
		} else {

			// Any other type, such as DIRECT, yields no proxy handler.
			if (traceEnabled) {

				Logger2.info("Unknown proxy type=" + type);
			}
			return null;
		}

		// The proxy uses the same connect timeout as the channel.
		proxyHandler.setConnectTimeoutMillis(connectTimeoutMillis);

		return proxyHandler;
	}


	public @NotNull ProxyConnectHandler getCodecHandler() {

		return this.codecHandler;
	}
}
