/*
 * Carries a read timeout in milliseconds. The two factories set it from WsConfig's long or short
 * value, and chained setters can change it afterwards.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;

public final class TimeoutConfig {
  @NotNull
  public static TimeoutConfig createDefault() {
    return new TimeoutConfig().withDefaultTimeout();
  }

  @NotNull
  public static TimeoutConfig createAlternate() {
    return new TimeoutConfig().withFallbackTimeout();
  }
  /**
   * Zero until set, but both factories set it before returning.
   */
  private int myReadTimeoutMs;

  private TimeoutConfig() {}

  public int getReadTimeoutMs() {
    return myReadTimeoutMs;
  }

  @NotNull
  public TimeoutConfig setReadTimeoutMs(int readTimeoutMs) {
    myReadTimeoutMs = readTimeoutMs;
    return this;
  }

  @NotNull
  public TimeoutConfig withFallbackTimeout() {
    return setReadTimeoutMs(WsConfig.shortReadTimeout());
  }

  @NotNull
  public TimeoutConfig withDefaultTimeout() {
    return setReadTimeoutMs(WsConfig.longReadTimeout());
  }

}
