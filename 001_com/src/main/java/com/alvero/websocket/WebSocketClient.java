/*
 * Runs one client-side WebSocket connection to an agent endpoint and tracks it in the states
 * DISCONNECTED, CONNECTED and TERMINATED, which are reported to registered StateValidator
 * listeners. connect() builds a Netty bootstrap on a private single-thread event loop, and it
 * succeeds only when both the TCP connect and the initializer's handshake finish. A failed
 * connect, a later remote close, or an explicit disconnect() or close() all end in TERMINATED,
 * which is final. Cleaner registrations close the event loop and channel, warning where the client
 * was made, if it is dropped without a disconnect.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.errors.BaseException;
import com.alvero.errors.IoWrapperException;
import com.alvero.errors.WrappedException;
import com.alvero.errors.WrapperException;
import com.alvero.support.Stopwatch;
import com.alvero.ag.concurrent.DaemonThreadFactory;
import com.alvero.ag.log.Logger2;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import io.netty.resolver.NoopAddressResolverGroup;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.net.ssl.SSLException;

public final class WebSocketClient implements AutoCloseable {
  /**
   * Read once at class load; it switches timing and error logging in awaitConnected.
   */
  private static final boolean logEnabled = WsConfig.isLoggingEnabled();
  @NotNull
  private final EventLoopGroup workers;
  /**
   * Captured at construction only so that cleaner warnings can show where a client that was never
   * disconnected came from.
   */
  @NotNull
  private final Throwable creationTrace;
  /**
   * notifyState iterates over a copy, so a listener may add or remove listeners during a
   * notification.
   */
  @NotNull
  private final ArrayList<StateValidator> listeners;
  /**
   * Set on the first connect() and never cleared, so each client makes at most one connection
   * attempt; later calls, even after disconnect, return the same future.
   */
  @Nullable
  private CompletableFuture<?> connectFuture;
  private final int connectTimeoutMs;
  @NotNull
  private final AgentEndpoint address;
  @NotNull
  private final String path;
  @NotNull
  private final SslContext sslContext;
  @Nullable
  private final Consumer<Throwable> errorHandler;
  /**
   * Written only under the instance lock, in connect's completion and in disconnect; volatile lets
   * getState() read it without locking.
   */
  @NotNull
  private volatile ConnectionState state;
  /**
   * Null until both the connection and the handshake succeed.
   */
  @Nullable
  private volatile Channel channel;
  @NotNull
  private final ChatChannelHandler session;
  @Nullable
  private final Proxy proxy;
  @Nullable
  private final PasswordAuthentication proxyAuth;

  @NotNull
  public static Builder builder() {
    return new Builder();
  }

  private WebSocketClient(@NotNull AgentEndpoint address, @NotNull String path,
                          @NotNull SslContext sslContext, int connectTimeoutMs,
                          @Nullable Consumer<Throwable> errorHandler, @Nullable Proxy proxy,
                          @Nullable PasswordAuthentication proxyAuth) {
    // A single event-loop thread owned by this client and shut down by disconnect() or by
    // WorkerCleaner.
    workers = new NioEventLoopGroup(1, DaemonThreadFactory.INSTANCE);
    creationTrace = new Throwable();
    listeners = new ArrayList<>(2);
    state = ConnectionState.DISCONNECTED;
    session = new ChatChannelHandler(EndpointRole.CLIENT);
    // The cleaner action holds the workers and the trace but not the client, so the client can
    // still become unreachable and trigger it.
    AsyncUtil.getCleaner().register(this, new WorkerCleaner(creationTrace, workers));
    this.address = address;
    this.path = path;
    this.sslContext = sslContext;
    this.connectTimeoutMs = connectTimeoutMs;
    this.errorHandler = errorHandler;
    this.proxy = proxy;
    this.proxyAuth = proxyAuth;
  }

  public void addListener(@NotNull StateValidator listener) {
    // A listener that is already registered is rejected, so no listener is notified twice.
    Preconditions2.requireFalse(listeners.contains(listener));
    listeners.add(listener);
  }

  public void removeListener(@NotNull StateValidator listener) {
    listeners.remove(listener);
  }

  @NotNull
  public ChatChannelHandler getSession() {
    return session;
  }

  @NotNull
  public AgentEndpoint getAddress() {
    return address;
  }

  @NotNull
  public ConnectionState getState() {
    return state;
  }

  private void notifyState(@NotNull ConnectionState state) {
    // Copying to an array lets listeners change the list during the loop without a
    // ConcurrentModificationException.
    for (StateValidator listener : listeners.toArray(new StateValidator[0])) {
      listener.validateTransition(this, state);
    }
  }

  /**
   * Waits for state CONNECTED
   */
  public void awaitConnected() {
    // Blocks until connect() settles; a connection that has already finished returns at once.
    Stopwatch stopwatch = logEnabled ? new Stopwatch() : null;
    try {
      try {
        connect().get();
      }
      catch (InterruptedException e) {
        if (logEnabled) Logger2.error(e);
        // An interruption is wrapped, while connect failures rethrow the converted exception that
        // connect() stored as the cause.
        throw new WrapperException(e);
      }
      catch (ExecutionException e) {
        if (logEnabled) Logger2.error(e);
        throw (WrapperException) e.getCause();
      }
    } finally {
      // Runs on success and on failure, so each wait is logged with its elapsed time when logging
      // is on.
      if (logEnabled) Logger2.info("awaitConnected; transport=" + this + "; time=" + stopwatch);
    }
  }

  /**
   * Synchronized so that concurrent callers share one attempt: the first builds the bootstrap and
   * the others get the cached future.
   */
  public synchronized CompletableFuture<?> connect() {
    if (connectFuture != null) {
      return connectFuture;
    }
    connectFuture = new CompletableFuture<>();
    ChatWebSocketInitializer initializer =
            new ChatWebSocketInitializer(connectTimeoutMs, sslContext, address.toWsUri(),
                                         path, session, errorHandler, proxy, proxyAuth);
    Bootstrap bootstrap = new Bootstrap();
    // Only HTTP and SOCKS proxies skip local resolution; a DIRECT proxy or no proxy uses Netty's
    // default resolver.
    Proxy.Type proxyType = proxy != null ? proxy.type() : null;
    if (proxyType == Proxy.Type.HTTP || proxyType == Proxy.Type.SOCKS) {
      // Hostname resolution is left to the proxy.
      bootstrap.resolver(NoopAddressResolverGroup.INSTANCE);
    }
    bootstrap.remoteAddress(address.getAddress())
             .group(workers)
             .channel(NioSocketChannel.class)
             .handler(initializer);
    ChannelFuture future = bootstrap.connect();
    CompletableFuture connectDone = AsyncUtil.toCompletable(future);
    // Succeeds only when both the TCP connect and the WebSocket handshake succeed, and fails as
    // soon as either one fails; for example, a refused connection fails it without waiting for the
    // handshake.
    CompletableFuture<?> connect = AsyncUtil.allOrFail(connectDone, initializer.getCodecHandler().getHandshakeFuture());
    connect.whenComplete((val, e) -> {
      if (e != null) {
        // A failure moves the client to TERMINATED and starts releasing the event loop before the
        // caller sees the error.
        disconnect();
        connectFuture.completeExceptionally(toConnectionException(e));
        return;
      }
      Channel channel = Preconditions2.requireNonNull(future.channel());
      this.channel = channel;
      // The channel gets its own cleaner here because it exists only after success.
      AsyncUtil.getCleaner().register(this, new ChannelCleaner(creationTrace, channel));
      synchronized (this) {
        // A disconnect that already ran leaves the client TERMINATED; close the new channel.
        if (state == ConnectionState.TERMINATED) {
          channel.close();
          connectFuture.completeExceptionally(toConnectionException(new ClosedChannelException()));
          return;
        }
        // Setting CONNECTED under the same lock that disconnect() uses to set TERMINATED keeps
        // TERMINATED from being overwritten.
        state = ConnectionState.CONNECTED;
        notifyState(state);
      }
      connectFuture.complete(null);
      // Registered after completion so that a later remote close drives the client to TERMINATED;
      // disconnect() returns early if that has already happened.
      channel.closeFuture().addListener(fut -> disconnect());
    });
    return connectFuture;
  }

  /**
   * Order matters: ClosedChannelException is an IOException, so testing it first turns a closed
   * channel into a WrappedException rather than an IoWrapperException. A BaseException passes
   * through unchanged, any other IOException gets a message naming the endpoint, and everything
   * else becomes a WrapperException.
   */
  @NotNull
  private BaseException toConnectionException(@NotNull Throwable e) {
    if (e instanceof BaseException) {
      return (BaseException) e;
    }
    if (e instanceof ClosedChannelException) {
      return new WrappedException(e);
    }
    if (e instanceof ExecutionException) {
      return new WrappedException(e);
    }
    if (e instanceof IllegalStateException) {
      return new WrappedException(e);
    }
    if (e instanceof IOException) {
      IoWrapperException ioException = new IoWrapperException((IOException) e);
      ioException.setMessage("Cannot connect to " + address.getDisplayName());
      return ioException;
    }
    return new WrapperException(e);
  }

  @NotNull
  public CompletableFuture<?> disconnect() {
    // Only the first call tears down; later calls, including those after a failed connect, get an
    // already completed future.
    synchronized (this) {
      if (state == ConnectionState.TERMINATED) {
        return CompletableFuture.completedFuture(null);
      }
      state = ConnectionState.TERMINATED;
    }
    // Listeners are notified outside the lock, so a listener never runs while holding this
    // client's lock.
    notifyState(ConnectionState.TERMINATED);
    session.shutdown();
    // The event loop is shut only after the channel close finishes, because the forced close is
    // scheduled on that loop; the returned future completes once the loop has terminated.
    CompletableFuture client = closeChannel().thenCompose(v -> AsyncUtil.completeOnDone(workers.shutdownGracefully()));
    return client;
  }

  @NotNull
  private CompletableFuture<?> closeChannel() {
    // Read once into a local so the null test and the close use the same channel.
    Channel channel = this.channel;
    if (channel == null) {
      return CompletableFuture.completedFuture(null);
    }
    return AsyncUtil.closeGracefully(channel);
  }

  @Override
  public void close() {
    // Starts the teardown without waiting for it to finish.
    disconnect();
  }

  /**
   * Runs on the cleaner thread once the client is unreachable. If a shutdown has already begun it
   * does nothing; otherwise it shuts the loop down and logs where the client was created.
   */
  private final static class WorkerCleaner implements Runnable {
    @NotNull
    private final Throwable creationTrace;
    @NotNull
    private final EventLoopGroup workers;

    public WorkerCleaner(@NotNull Throwable creationTrace, @NotNull EventLoopGroup workers) {
      this.creationTrace = creationTrace;
      this.workers = workers;
    }

    @Override
    public void run() {
      if (!workers.isShuttingDown()) {
        workers.shutdownGracefully();
        Logger2.warn("Auto-clean workers", creationTrace);
      }
    }
  }

  /**
   * Does for the channel what WorkerCleaner does for the loop: a channel that is already closed is
   * left alone.
   */
  private final static class ChannelCleaner implements Runnable {
    @NotNull
    private final Throwable creationTrace;
    @NotNull
    private final Channel channel;

    public ChannelCleaner(@NotNull Throwable creationTrace, @NotNull Channel channel) {
      this.creationTrace = creationTrace;
      this.channel = channel;
    }

    @Override
    public void run() {
      if (channel.isOpen()) {
        channel.close();
        Logger2.warn("Auto-clean channel", creationTrace);
      }
    }
  }

  /**
   * Collects the settings for one client: only the address is required, the path defaults to empty
   * and the connect timeout defaults to WsConfig.connectTimeout().
   */
  public final static class Builder {
    @Nullable
    private AgentEndpoint address;
    @NotNull
    private String path = "";
    @Nullable
    private Proxy proxy;
    @Nullable
    private PasswordAuthentication proxyAuth;
    private int myConnectTimeoutMs = WsConfig.connectTimeout();
    @Nullable
    private SslContext sslContext;
    @Nullable
    private Consumer<Throwable> errorHandler;

    private Builder() {
    }

    @NotNull
    public AgentEndpoint getAddress() {
      return Preconditions2.requireNonNull(address);
    }

    @NotNull
    public Builder address(@Nullable AgentEndpoint address) {
      this.address = address;
      return this;
    }

    @NotNull
    public Builder address(@NotNull AgentEndpoint.EndpointBuilder builder) {
      this.address = builder.build();
      return this;
    }

    @NotNull
    public Builder path(@NotNull String path) {
      this.path = path;
      return this;
    }

    @NotNull
    public Builder proxy(@Nullable Proxy proxy) {
      this.proxy = proxy;
      return this;
    }

    @NotNull
    public Builder proxyAuth(@Nullable PasswordAuthentication proxyAuth) {
      this.proxyAuth = proxyAuth;
      return this;
    }

    @NotNull
    public Builder connectTimeoutMs(int myConnectTimeoutMs) {
      this.myConnectTimeoutMs = myConnectTimeoutMs;
      return this;
    }

    @NotNull
    public Builder sslContext(@Nullable SslContext sslContext) {
      this.sslContext = sslContext;
      return this;
    }

    @NotNull
    public Builder errorHandler(@Nullable Consumer<Throwable> errorHandler) {
      this.errorHandler = errorHandler;
      return this;
    }

    @NotNull
    public WebSocketClient build() {
      Preconditions2.checkNotNull(address, "address");
      // Without an explicit SslContext a default client context is built, and an SSLException from
      // that becomes an unchecked RuntimeException.
      if (sslContext == null) {
        try {
          sslContext = SslContextBuilder.forClient()
                                        .build();
        } catch (SSLException e) {
          throw new RuntimeException(e);
        }
      }
      return new WebSocketClient(address, path, sslContext, myConnectTimeoutMs,
                                 errorHandler, proxy, proxyAuth);
    }
  }

  @Override
  public String toString() {
    return getClass().getName() + '@' + Integer.toHexString(hashCode()) + "{address=" + address +
           "; connectionTimeoutMs=" + connectTimeoutMs + "; state=" + state + '}';
  }

}
