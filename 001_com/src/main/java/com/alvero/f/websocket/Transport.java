/*
 * Owns one client WebSocket connection to an agent endpoint, with its own single-thread Netty
 * event loop group. A Builder collects the endpoint, SSL context, proxy and timeouts. connect
 * starts the Netty bootstrap and completes once both the socket and the connection handler's ready
 * future succeed, then moves the state to CONNECTED. disconnect moves the state to TERMINATED,
 * shuts down the session, closes the channel and then the event loop group. Validator listeners
 * are told of each state change, and Cleaner actions close the channel and group if the object is
 * collected without a disconnect.
 */
package com.alvero.f.websocket;

import com.alvero.util2.Checks;
import com.alvero.websocket.ConnectionState;
import com.alvero.websocket.EndpointRole;
import com.alvero.support.Stopwatch;
import com.alvero.util2.log.Log;
import com.alvero.util2.threads.Threads;

import com.alvero.ssl.error.IoWrapperException;
import com.alvero.ssl.error.MessageException;
import com.alvero.ssl.error.WrappedException;
import com.alvero.ssl.error.WrapperException;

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
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides connection to agent UI and allows to send / handle UI requests
 */
public final class Transport implements AutoCloseable {
   /**
    * Read once at class load; gates the timing and error logging in awaitConnected.
    */
   private static final boolean DEBUG_ENABLED = WsSettings.isLoggingEnabled();

   private final @NotNull EventLoopGroup workerGroup;
   /**
    * Captures the stack at construction so the cleaners can log where an uncollected Transport was
    * created.
    */
   private final @NotNull Throwable creationTrace;
   private final @NotNull ArrayList<@NotNull Validator> listeners;

   /**
    * Null until the first connect call; after that it is returned to every later call.
    */
   private @Nullable CompletableFuture<?> connectFuture;

   private final @NotNull AgentEndpoint endpoint;
   private final int connectTimeoutMs;
   private final @NotNull String agentName;
   private final @NotNull SslContext sslContext;
   private final @Nullable Consumer<Throwable> errorHandler;

   /**
    * Volatile so getState sees updates made on the event loop; transitions happen inside
    * synchronized blocks in connect and disconnect.
    */
   private volatile @NotNull ConnectionState state;
   private volatile @Nullable Channel channel;
   private final @NotNull ChatChannelHandler session;

   private final @Nullable Proxy proxy;
   private final @Nullable PasswordAuthentication proxyAuth;

   public static @NotNull Builder builder() {
      return new Builder();
   }

   private Transport(@NotNull AgentEndpoint endpoint, @NotNull String agentName, @NotNull SslContext sslContext,
                     int connectTimeoutMs,
                     @Nullable Consumer<Throwable> errorHandler,
                     @Nullable Proxy proxy, @Nullable PasswordAuthentication proxyAuth) {
      // A single event loop thread serves this connection's I/O and the scheduled close fallback.
      workerGroup = new NioEventLoopGroup(1, Threads.EVENT_LOOP);
      creationTrace = new Throwable();
      listeners = new ArrayList<>(2);
      state = ConnectionState.DISCONNECTED;
      session = new ChatChannelHandler(EndpointRole.CLIENT);

      // The cleaner action holds only the trace and the group, not this object, so the Transport
      // can still become unreachable and trigger it.
      NettyUtils.getCleaner().register(this, new GroupCleaner(creationTrace, workerGroup));

      this.endpoint = endpoint;
      this.agentName = agentName;
      this.sslContext = sslContext;
      this.connectTimeoutMs = connectTimeoutMs;
      this.errorHandler = errorHandler;
      this.proxy = proxy;
      this.proxyAuth = proxyAuth;
   }

   public void addListener(@NotNull Validator listener) {
      // Registering the same listener twice is treated as an error through Checks.fail.
      if (listeners.contains(listener)) {
         Checks.fail();
      }

      listeners.add(listener);
   }

   public void removeListener(@NotNull Validator listener) {
      listeners.remove(listener);
   }

   public @NotNull ChatChannelHandler getSession() {
      return session;
   }

   public @NotNull AgentEndpoint getEndpoint() {
      return endpoint;
   }

   public @NotNull ConnectionState getState() {
      return state;
   }

   private void notifyState(@NotNull ConnectionState state) {
      // Iterates a copy so that a listener may add or remove listeners during its callback without
      // disturbing the loop.
      Validator[] listeners2 = listeners.toArray(new Validator[0]);

      for (Validator listener : listeners2) {
         listener.validate(this, state);
      }
   }

   /**
    * Blocks the caller until connect's future finishes and rethrows its failure cause; an
    * interrupt is wrapped in WrapperException.
    */
   public void awaitConnected() {
      Stopwatch sw = DEBUG_ENABLED ? new Stopwatch() : null;

      try {
         connect().get();
      } catch (InterruptedException e) {
         if (DEBUG_ENABLED) Log.error(e);
         throw new WrapperException(e);
      } catch (ExecutionException e) {
         if (DEBUG_ENABLED) Log.error(e);

         throw (WrapperException)e.getCause();
      } finally {
         if (DEBUG_ENABLED) Log.trace("awaitConnected; transport=" + this + "; time=" + sw);
      }
   }

   /**
    * Connect to a remote endpoint and complete initialization
    * @return Stage which completed after whole initialization is done
    */
   public synchronized @NotNull CompletableFuture<?> connect() {
      // Synchronized memoization: each Transport makes at most one connection attempt, and after a
      // failure or disconnect every call returns the same finished future.
      if (connectFuture != null) {
         return connectFuture;
      }

      connectFuture = new CompletableFuture<>();

      WebSocketChannelInitializer ini = new WebSocketChannelInitializer(connectTimeoutMs, sslContext, endpoint.getWsUri(),
         agentName, session, errorHandler, proxy, proxyAuth);
      Bootstrap b = new Bootstrap();
      Proxy.Type proxyType = proxy != null ? proxy.type() : null;
      // With an HTTP or SOCKS proxy the target host name is not resolved locally; the no-op
      // resolver leaves it unresolved so the proxy can handle it.
      if (proxyType == Proxy.Type.HTTP || proxyType == Proxy.Type.SOCKS) {
         b.resolver(NoopAddressResolverGroup.INSTANCE);
      }
      b.remoteAddress(endpoint.getAddress())
         .group(workerGroup)
         .channel(NioSocketChannel.class)
         .handler(ini);
      ChannelFuture bootstrapFuture = b.connect();
      CompletableFuture<?> networkFuture = NettyUtils.toCompletable(bootstrapFuture);
      // Succeeds only when both the bootstrap connect and the handler's ready future succeed; the
      // first failure of either one triggers the error branch at once.
      NettyUtils.allOf(networkFuture, ini.getConnectionHandler().getReadyFuture()).whenComplete((v, error) -> {
         if (error != null) {
            // Tears down the session and the worker group even though no channel was stored, then
            // fails the caller with a MessageException.
            disconnect();
            connectFuture.completeExceptionally(wrapError(error));
         } else {
            Channel ch = bootstrapFuture.channel();
            if (ch == null) {
               Checks.fail();
            }

            channel = ch;

            // A second cleaner registration, this time for the channel, made only once the
            // connection is up.
            NettyUtils.getCleaner().register(this, new ChannelCleaner(creationTrace, ch));

            synchronized (this) {
               // A disconnect that already ran leaves the transport TERMINATED, so the new channel
               // is closed instead of being reported as connected.
               if (state == ConnectionState.TERMINATED) {
                  ch.close();
                  connectFuture.completeExceptionally(wrapError(new ClosedChannelException()));
                  return;
               }
               state = ConnectionState.CONNECTED;
               notifyState(state);
            }

            connectFuture.complete(null);

            // When the channel closes for any reason the transport disconnects, which does nothing
            // if it is already TERMINATED.
            ch.closeFuture().addListener(f -> disconnect());
         }
      });

      return connectFuture;
   }

   /**
    * Passes a MessageException through unchanged. Closed-channel, execution and illegal-state
    * errors become WrappedException, an IOException becomes IoWrapperException with a message
    * naming the endpoint's HTTP display name, and anything else becomes WrapperException.
    */
   private @NotNull MessageException wrapError(@NotNull Throwable error) {
      if (error instanceof MessageException) {
         MessageException messageException = (MessageException)error;
         if (messageException != null) return messageException;
      } else {
         if (error instanceof ClosedChannelException) return new WrappedException(error);
         else {
            if (error instanceof ExecutionException) return new WrappedException(error);
            else {
               if (error instanceof IllegalStateException) return new WrappedException(error);
               else {
                  if (error instanceof IOException) {
                     IoWrapperException ex = new IoWrapperException((IOException)error);
                     ex.setMessage("Cannot connect to " +
                        endpoint.getHttpEndpoint().getDisplayName());
                     if (ex != null) return ex;
                  } else {
                     return new WrapperException(error);
                  }
               }
            }
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   /**
    * @return Completable future which completes after termination is complete
    */
   public @NotNull CompletableFuture<?> disconnect() {
      // Only the first call changes the state and tears down; later calls get an already completed
      // future.
      synchronized (this) {
         if (state == ConnectionState.TERMINATED) return CompletableFuture.completedFuture(null);

         state = ConnectionState.TERMINATED;
      }

      // Listeners are called outside the lock, after the state is already TERMINATED.
      notifyState(ConnectionState.TERMINATED);

      session.shutdown();

      CompletableFuture<?> channelFuture = this.closeChannel();
      // The event loop group is shut down only after the channel close completes, because the
      // close frame and its fallback timer run on that group's event loop.
      CompletableFuture<?> groupFuture = channelFuture.thenCompose(v -> NettyUtils.toCompletableVoid(
         workerGroup.shutdownGracefully()));

      {
         CompletableFuture<?> tmpVar = groupFuture;
         if (tmpVar != null) {
            return tmpVar;
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   private @NotNull CompletableFuture<?> closeChannel() {
      // Reads the volatile field once; null means connect never reached its success branch, so
      // there is nothing to close.
      Channel ch = channel;

      if (ch == null) {
         CompletableFuture<?> tmpVar = CompletableFuture.completedFuture(null);
         if (tmpVar != null) {
            return tmpVar;
         }
      } else {
         CompletableFuture<?> tmpVar = NettyUtils.closeChannel(ch);
         if (tmpVar != null) {
            return tmpVar;
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   @Override
   public void close() {
      // Discards the returned future, so close does not wait for shutdown to finish.
      this.disconnect();
   }

   @Override
   public String toString() {
      return getClass().getName() + "@" + Integer.toHexString(hashCode()) + '{' +
         "address=" + endpoint +
         "; connectionTimeoutMs=" + connectTimeoutMs +
         "; state=" + state +
         '}';
   }

   /**
    * Defaults: an empty agent name, no proxy, the connect timeout from WsSettings, and a default
    * client SslContext created in build when none was set.
    */
   public static final class Builder {
      private @Nullable AgentEndpoint address;
      private @NotNull String agentName = "";
      private @Nullable Proxy proxy;
      private @Nullable PasswordAuthentication proxyAuth;
      private int myConnectTimeoutMs = WsSettings.getConnectTimeout();
      private @Nullable SslContext sslContext;
      private @Nullable Consumer<Throwable> errorHandler;

      private Builder() {
      }

      public @NotNull AgentEndpoint getAddress() {
         // Fails through Checks.fail when no endpoint has been set.
         if (address == null) Checks.fail();

         return address;
      }

      public @NotNull Builder setEndpoint(@Nullable AgentEndpoint address) {
         this.address = address;
         return this;
      }

      public @NotNull Builder setEndpointBuilder(@NotNull AgentEndpoint.Builder builder) {
         this.address = builder.build();
         return this;
      }

      public @NotNull Builder setAgentName(@NotNull String agentName) {
         this.agentName = agentName;
         return this;
      }

      public @NotNull Builder setProxy(@Nullable Proxy proxy) {
         this.proxy = proxy;
         return this;
      }

      public @NotNull Builder setProxyAuth(@Nullable PasswordAuthentication proxyAuth) {
         this.proxyAuth = proxyAuth;
         return this;
      }

      public @NotNull Builder setConnectTimeoutMs(int connectTimeoutMs) {
         this.myConnectTimeoutMs = connectTimeoutMs;
         return this;
      }

      public @NotNull Builder setSslContext(@Nullable SslContext sslContext) {
         this.sslContext = sslContext;
         return this;
      }

      public @NotNull Builder setErrorHandler(@Nullable Consumer<Throwable> errorHandler) {
         this.errorHandler = errorHandler;
         return this;
      }

      public @NotNull Transport build() {
         // Throws NullPointerException with the message address when no endpoint was set.
         Objects.requireNonNull(address, "address");
         if (sslContext == null) {
            try {
               // Builds a default client context; an SSLException here becomes an unchecked
               // RuntimeException.
               sslContext = SslContextBuilder.forClient().build();
            } catch (SSLException e) {
               throw new RuntimeException(e);
            }
         }

         return new Transport(address, agentName, sslContext, myConnectTimeoutMs, errorHandler, proxy, proxyAuth);
      }
   }

   /**
    * When Teardown occurred and workers were NOT shutdown - then shutdown them on GC
    */
   private static final class GroupCleaner implements Runnable {
      private final @NotNull Throwable creationTrace;
      private final @NotNull EventLoopGroup workerGroup;

      public GroupCleaner(@NotNull Throwable creationTrace, @NotNull EventLoopGroup workerGroup) {
         this.creationTrace = creationTrace;
         this.workerGroup = workerGroup;
      }

      @Override
      public void run() {
         // Skips groups already shutting down, as after a normal disconnect, so only groups left
         // running are shut down and logged.
         if (!workerGroup.isShuttingDown()) {
            workerGroup.shutdownGracefully();
            Log.debug("Auto-clean workers", creationTrace);
         }
      }
   }

   /**
    * When Teardown occurred and channel was not be closed - close it on GC
    */
   private static final class ChannelCleaner implements Runnable {
      private final @NotNull Throwable creationTrace;
      private final @NotNull Channel channel;

      public ChannelCleaner(@NotNull Throwable creationTrace, @NotNull Channel channel) {
         this.creationTrace = creationTrace;
         this.channel = channel;
      }

      @Override
      public void run() {
         // Closes only channels still open; the logged trace points to where the Transport was
         // constructed.
         if (channel.isOpen()) {
            channel.close();
            Log.debug("Auto-clean channel", creationTrace);
         }
      }
   }
}
