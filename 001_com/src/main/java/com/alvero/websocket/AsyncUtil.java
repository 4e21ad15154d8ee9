/*
 * Static helpers that turn Netty futures into CompletableFutures, close a WebSocket channel within
 * a time limit, and send Netty's internal logging to one shared logger. toCompletable passes on
 * the Netty result, while completeOnDone and settleWhenDone complete normally whatever the
 * outcome, so teardown chains keep going past failures. allOrFail combines futures so that the
 * first failure wins at once. closeGracefully uses the channel's event loop scheduler, with
 * WsConfig.connectTimeout() as its deadline.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.util.concurrent.Future;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.lang.ref.Cleaner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

public class AsyncUtil {
  private static boolean initialized;
  /**
   * One Cleaner, created in the static initializer and handed to every caller of getCleaner().
   */
  @NotNull
  private final static Cleaner cleaner;

  static {
    cleaner = Cleaner.create();
  }

  @NotNull
  public static Cleaner getCleaner() {
    return cleaner;
  }

  /**
   * Only the first call does anything, because the flag turns later calls into no-ops; after it,
   * every logger name Netty asks for gets the same NettyLoggerBridge instance.
   */
  public static void installLogger() {
    if (!initialized) {
      initialized = true;
      NettyLoggerBridge bridge = new NettyLoggerBridge();
      InternalLoggerFactory.setDefaultFactory(new InternalLoggerFactory() {
        @Override
        protected InternalLogger newInstance(String name) {
          return bridge;
        }
      });
    }
  }

  /**
   * Completes with null on success, cancels on cancellation, and otherwise fails with the Netty
   * cause, so callers see the real outcome of the channel operation.
   */
  @NotNull
  public static CompletableFuture<?> toCompletable(@NotNull Future<?> future) {
    CompletableFuture r = new CompletableFuture();
    future.addListener(f -> {
      if (f.isSuccess()) {
        r.complete(null);
      } else if (f.isCancelled()) {
        r.cancel(true);
      } else {
        r.completeExceptionally(future.cause());
      }
    });
    return r;
  }

  /**
   * Completes with null once the Netty future is done, whether it succeeded, failed or was
   * cancelled, for places such as shutdown where only completion matters.
   */
  @NotNull
  public static CompletableFuture<?> completeOnDone(@NotNull Future<?> future) {
    CompletableFuture r = new CompletableFuture();
    future.addListener(f -> r.complete(null));
    return r;
  }

  /**
   * Completes with null whether the source future succeeds or fails, so a failure never reaches
   * the caller.
   */
  @NotNull
  public static CompletableFuture<?> settleWhenDone(@NotNull CompletableFuture<?> future) {
    CompletableFuture r = new CompletableFuture();
    future.handle((v, e) -> {
      r.complete(null);
      return null;
    });
    return r;
  }

  /**
   * Aggregates the given futures into a single future that is completed when all of them complete normally,
   * but fails as soon as any of them fails.
   * @param futures futures to aggregate
   * @return aggregating future
   */
  @NotNull
  public static CompletableFuture<?> allOrFail(@NotNull CompletableFuture<?> ... futures) {
    CompletableFuture all = CompletableFuture.allOf(futures);
    for (CompletableFuture f : futures) {
      // allOf alone would wait for every future before failing; this listener fails the result
      // with the first error seen. Example: if the second of two futures fails while the first is
      // still pending, the result fails at once. Later errors have no effect because the result is
      // already completed.
      f.whenComplete((BiConsumer<Object, Throwable>) (v, e) -> {
        if (e != null) {
          all.completeExceptionally(e);
        }
      });
    }
    return all;
  }

  @NotNull
  public static CompletableFuture<?> closeGracefully(@NotNull Channel channel) {
    // A failure to write the close frame is ignored; the scheduled deadline below still closes the
    // channel.
    try {
      channel.writeAndFlush(new CloseWebSocketFrame());
    } catch (Throwable e) {}
    CompletableFuture closed = completeOnDone(channel.closeFuture());
    // If the peer hasn't closed the channel within WsConfig.connectTimeout() milliseconds, a local
    // close is forced; either way the returned future completes normally.
    channel.eventLoop().schedule(() -> {
      if (!closed.isDone()) {
        channel.close().addListener(f -> closed.complete(null));
      }
    }, WsConfig.connectTimeout(), TimeUnit.MILLISECONDS);
    return closed;
  }

  @NotNull
  public static String[] splitPath(@NotNull String path) {
    // Drops one leading slash so that "/ui/a" gives ["ui","a"] with no empty first element;
    // String.split already drops trailing empty elements.
    if (path.startsWith("/")) {
      return path.substring(1).split("/");
    }
    return path.split("/");
  }

  @NotNull
  public static String agentPath(@NotNull String agentId) {
    return "/agents/" + agentId;
  }

}
