/*
 * Stand-in of the profiler agent (a host program that is not part of this project): the server that the agent runs in
 * the profiled JVM. One TLS port (port=, else the first free one of 10001-10010; listen=all or an address, else
 * loopback) serves both the UI's WebSocket protocol (the program's own websocket/* frames and multiplexed streams, in
 * the server role, carrying protocol/generated/RequestEnvelope requests) and the JSON API of the controllers
 * (POST .../yjp/api/v1|v2/<method>). Both act on one AgentState, which answers from this JVM.
 */
package com.alvero.agentstub;

import com.alvero.websocket.ChatChannelHandler;
import com.alvero.websocket.EndpointRole;
import com.alvero.websocket.FrameDecoder;
import com.alvero.websocket.WebSocketFrameEncoder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.util.concurrent.DefaultThreadFactory;
import io.netty.util.internal.logging.InternalLoggerFactory;
import io.netty.util.internal.logging.JdkLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;

public final class AgentServer {
  /** The TLS identity of the stand-in, made by the build (keytool) next to the library; the UI trusts it. */
  static final String KEY_STORE = "agent.p12";
  static final char[] KEY_STORE_PASSWORD = "yjpagent".toCharArray();
  private static final int MAX_FRAME = 64 << 20;

  private AgentServer() {
  }

  /** Starts the agent's server; gives the address it listens on (host, port) and the application name. */
  public static String[] start(String options, File agentFolder) throws Exception {
    // netty logs through the JDK's logging, not through an SLF4J that the profiled application may lack a binding of
    InternalLoggerFactory.setDefaultFactory(JdkLoggerFactory.INSTANCE);
    AgentState state = new AgentState(options);
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(new File(agentFolder, KEY_STORE))) {
      keys.load(in, KEY_STORE_PASSWORD);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, KEY_STORE_PASSWORD);
    SslContext ssl = SslContextBuilder.forServer(keyManagers).build();
    ExecutorService workers = Executors.newCachedThreadPool(new DefaultThreadFactory("yjp-agent-worker", true));
    ServerBootstrap bootstrap = new ServerBootstrap()
        .group(new NioEventLoopGroup(1, new DefaultThreadFactory("yjp-agent", true)))
        .channel(NioServerSocketChannel.class)
        .childHandler(new ChannelInitializer<SocketChannel>() {
          @Override
          protected void initChannel(SocketChannel ch) {
            ch.pipeline().addLast(ssl.newHandler(ch.alloc()), new HttpServerCodec(), new HttpObjectAggregator(1 << 20),
                new Router(state, workers));
          }
        });
    String listen = state.option("listen", "");
    InetAddress address = listen.isEmpty() || listen.equals("localhost") ? InetAddress.getLoopbackAddress()
        : listen.equals("all") ? null : InetAddress.getByName(listen);
    String port = state.option("port", "");
    Channel channel = null;
    for (int p = port.isEmpty() ? 10001 : Integer.parseInt(port); channel == null; p++) {
      try {
        channel = bootstrap.bind(address == null ? new InetSocketAddress(p) : new InetSocketAddress(address, p)).sync().channel();
      } catch (Exception e) {
        // the default range is 10001-10010; a port that was asked for must be free
        if (!(e instanceof BindException) || !port.isEmpty() || p >= 10010) throw e;
      }
    }
    int bound = ((InetSocketAddress) channel.localAddress()).getPort();
    String host = address == null ? InetAddress.getLoopbackAddress().getHostAddress() : address.getHostAddress();
    return new String[]{host, String.valueOf(bound), state.getAppName()};
  }

  /** Sends a WebSocket upgrade on to the multiplexed streams, and answers the JSON API. */
  private static final class Router extends SimpleChannelInboundHandler<FullHttpRequest> {
    private final AgentState state;
    private final ExecutorService workers;

    Router(AgentState state, ExecutorService workers) {
      this.state = state;
      this.workers = workers;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
      String path = new QueryStringDecoder(request.uri()).path();
      if (request.headers().containsValue(HttpHeaderNames.UPGRADE, HttpHeaderValues.WEBSOCKET, true)) {
        ChatChannelHandler chats = new ChatChannelHandler(EndpointRole.SERVER, workers);
        chats.attachChannel(ctx.channel());
        chats.setRequestHandler(new Requests(state));
        ctx.channel().closeFuture().addListener(future -> chats.shutdown());
        ctx.pipeline().addAfter(ctx.name(), "ws", new WebSocketServerProtocolHandler(path, null, true, MAX_FRAME))
            .addAfter("ws", "frames", new WebSocketFrameAggregator(MAX_FRAME))
            .addAfter("frames", "decoder", FrameDecoder.INSTANCE)
            .addAfter("decoder", "encoder", WebSocketFrameEncoder.INSTANCE)
            .addAfter("encoder", "chats", chats);
        ctx.fireChannelRead(request.retain());
        ctx.pipeline().remove(this);
        return;
      }
      int api = path.indexOf("/yjp/api/");
      String[] call = api >= 0 ? path.substring(api + "/yjp/api/".length()).split("/") : new String[0];
      if (request.method() != HttpMethod.POST || call.length != 2) {
        respond(ctx, HttpResponseStatus.NOT_FOUND, "no such method: " + path);
        return;
      }
      String body = request.content().toString(StandardCharsets.UTF_8).trim();
      // a capture or a GC takes a while: off the event loop
      workers.execute(() -> {
        try {
          JsonElement result = state.api(call[0], call[1], JsonParser.parseString(body.isEmpty() ? "{}" : body));
          respond(ctx, HttpResponseStatus.OK, result.toString());
        } catch (UnsupportedOperationException e) {
          respond(ctx, HttpResponseStatus.NOT_FOUND, String.valueOf(e.getMessage()));
        } catch (Exception e) {
          respond(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR, String.valueOf(e));
        }
      });
    }

    private static void respond(ChannelHandlerContext ctx, HttpResponseStatus status, String text) {
      FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
          Unpooled.copiedBuffer(text, StandardCharsets.UTF_8));
      response.headers().set(HttpHeaderNames.CONTENT_TYPE, status == HttpResponseStatus.OK
          ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
      response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
      ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }
  }
}
