/*
 * Mutable holder for one read timeout in milliseconds, set up through chained calls. The two
 * factories create an instance and fill it from WsSettings: ofMinTimeout uses the long read
 * timeout and ofDefaultTimeout uses the short one.
 */
package com.alvero.f.websocket;

import org.jetbrains.annotations.NotNull;

public final class TimeoutConfig {
   /**
    * Zero until a setter runs; the private constructor leaves it unset, and both factories set it.
    */
   private int myReadTimeoutMs;

   public static @NotNull TimeoutConfig ofMinTimeout() {
      TimeoutConfig tmpVar = new TimeoutConfig().withMinTimeout();
      if (tmpVar != null) {
         return tmpVar;
      }

      throw new IllegalStateException("Method must not return null");
   }

   public static @NotNull TimeoutConfig ofDefaultTimeout() {
      TimeoutConfig tmpVar = new TimeoutConfig().withDefaultTimeout();
      if (tmpVar != null) {
         return tmpVar;
      }

      throw new IllegalStateException("Method must not return null");
   }

   private TimeoutConfig() {
   }

   public int getReadTimeoutMs() {
      return myReadTimeoutMs;
   }

   /**
    * @param readTimeoutMs Maximum timeout to response (time between send request and receive response)
    */
   public @NotNull TimeoutConfig setReadTimeoutMs(int readTimeoutMs) {
      // No range check is made: zero or negative values are stored as given.
      this.myReadTimeoutMs = readTimeoutMs;
      return this;
   }

   public @NotNull TimeoutConfig withDefaultTimeout() {
      TimeoutConfig tmpVar = setReadTimeoutMs(WsSettings.getShortReadTimeout());
      if (tmpVar != null) {
         return tmpVar;
      }

      throw new IllegalStateException("Method must not return null");
   }

   /**
    * Applies WsSettings.getLongReadTimeout, the source that ofMinTimeout relies on.
    */
   public @NotNull TimeoutConfig withMinTimeout() {
      TimeoutConfig tmpVar = setReadTimeoutMs(WsSettings.getLongReadTimeout());
      if (tmpVar != null) {
         return tmpVar;
      }

      throw new IllegalStateException("Method must not return null");
   }
}
