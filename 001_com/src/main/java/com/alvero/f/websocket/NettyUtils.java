/*
 * Static helpers for Netty: a shared Cleaner, a switch of Netty's logging to a bridge, adapters
 * from Netty futures to CompletableFuture, a fail-fast allOf, a WebSocket channel close with a
 * timed fallback, and path splitting and building. Each adapter returns a new future completed
 * from a listener on its source, and closeChannel builds on toCompletableVoid.
 */
package com.alvero.f.websocket;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.util.concurrent.Future;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.lang.ref.Cleaner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Utils for Netty library
 */
public class NettyUtils {
   /**
    * Set by the first installLogger call so that later calls do nothing.
    */
   private static boolean loggerInstalled;

   /**
    * One Cleaner, and so one cleaner thread, shared by every caller of getCleaner.
    */
   private static final @NotNull Cleaner CLEANER = Cleaner.create();

   /**
    * @return Utility to perform post-Object-GC cleanups
    */
   public static @NotNull Cleaner getCleaner() {
      Cleaner tmpVar = CLEANER;
      if (tmpVar != null) {
         return tmpVar;
      }

      throw new IllegalStateException("Method must not return null");
   }

   /**
    * Replace Netty internal logging with the platform logger
    */
   public static void installLogger() {
      if (!loggerInstalled) {
         loggerInstalled = true;

         // bridge to platform logs for debugging
         NettyLoggerBridge loggerBridge = new NettyLoggerBridge();
         // Every logger name maps to the same bridge instance, so all Netty logging goes through
         // one object.
         InternalLoggerFactory.setDefaultFactory(new InternalLoggerFactory() {
            @Override
            protected InternalLogger newInstance(String name) {
               return loggerBridge;
            }
         });
      }
   }

   /**
    * Convert Netty Future to Java's standard CompletableFuture
    */
   public static @NotNull CompletableFuture<?> toCompletable(@NotNull Future<?> future) {
      CompletableFuture<?> result = new CompletableFuture<>();

      future.addListener(f -> {
         // Success completes the result with null, cancellation cancels it, and any other failure
         // completes it exceptionally with the Netty cause.
         if (f.isSuccess()) result.complete(null);
         else {
            if (f.isCancelled()) result.cancel(true);
            else result.completeExceptionally(future.cause());
         }
      });

      {
         CompletableFuture<?> tmpVar = result;
         if (tmpVar != null) {
            return tmpVar;
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   /**
    * Convert Netty Future to Java's standard CompletableFuture which completes normally once the Netty Future is done,
    * whatever its outcome
    */
   public static @NotNull CompletableFuture<?> toCompletableVoid(@NotNull Future<?> future) {
      CompletableFuture<?> result = new CompletableFuture<>();

      future.addListener(future2 -> {
         result.complete(null);
      });

      {
         CompletableFuture<?> tmpVar = result;
         if (tmpVar != null) {
            return tmpVar;
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   /**
    * Convert future to void-result future completed on any kind of termination (complete or exceptionally)
    */
   public static @NotNull CompletableFuture<?> completeOnDone(@NotNull CompletableFuture<?> future) {
      CompletableFuture<?> result = new CompletableFuture<>();

      future.handle((r, e) -> {
         result.complete(null);
         return null;
      });

      {
         CompletableFuture<?> tmpVar = result;
         if (tmpVar != null) {
            return tmpVar;
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   /**
    * Combine futures into one, result is completed when all futures succeeded / any of them is failed
    */
   public static @NotNull CompletableFuture<?> allOf(@NotNull CompletableFuture<?>... futures) {
      // CompletableFuture.allOf alone waits for every input even after one fails; the extra
      // listeners fail the target as soon as any input fails, with that input's exception. Later
      // completions have no effect because an already completed future ignores further completion.
      CompletableFuture<?> target = CompletableFuture.allOf(futures);

      for (CompletableFuture<?> f : futures) {
         f.whenComplete((v, e) -> {
            if (e != null) {
               target.completeExceptionally(e);
            }
         });
      }

      {
         CompletableFuture<?> tmpVar = target;
         if (tmpVar != null) {
            return tmpVar;
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   /**
    * Close channel
    * @return Completable future which completes after termination is complete
    */
   public static @NotNull CompletableFuture<?> closeChannel(@NotNull Channel ch) {
      try {
         // Sends a WebSocket close frame first; a failure while writing it is ignored, because the
         // close below does not depend on it.
         ch.writeAndFlush(new CloseWebSocketFrame());
      } catch (Throwable e) {
      }

      // Completes normally when the channel's close future finishes, whatever its outcome.
      CompletableFuture<?> f = toCompletableVoid(ch.closeFuture());
      // fallback
      ch.eventLoop().schedule(() -> {
         if (!f.isDone()) {
            {
               ch.close().addListener(f2 -> f.complete(null));
            }
         }
      }, WsSettings.getConnectTimeout(), TimeUnit.MILLISECONDS);

      {
         CompletableFuture<?> tmpVar = f;
         if (tmpVar != null) {
            return tmpVar;
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   /**
    * Split path by "/", ignoring a leading slash
    */
   public static @NotNull String[] splitPath(@NotNull String path) {
      // Example: "/ui/a/ws/api/1" gives ui, a, ws, api, 1. String.split drops trailing empty
      // parts, so "a/b/" gives a, b, while "a//b" keeps an empty middle part and "" gives one
      // empty string.
      if (path.startsWith("/")) {
         String[] tmpVar = path.substring(1).split("/");
         if (tmpVar != null) {
            return tmpVar;
         }
      } else {
         String[] tmpVar2 = path.split("/");
         if (tmpVar2 != null) {
            return tmpVar2;
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   public static @NotNull String agentPath(@NotNull String uuid) {
      // The uuid is appended as given, with no encoding.
      String tmpVar = "/agents/" + uuid;
      if (tmpVar != null) {
         return tmpVar;
      }

      throw new IllegalStateException("Method must not return null");
   }
}
