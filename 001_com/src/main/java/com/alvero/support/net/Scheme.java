package com.alvero.support.net;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Locale;

/**
 * The URL schemes that the program speaks, with their default ports.
 */
public enum Scheme {
  /**
   * WS shares port 80 with HTTP and WSS shares port 443 with HTTPS.
   */
  HTTP("http", 80),
  HTTPS("https", 443),
  WS("ws", 80),
  WSS("wss", 443);

  /** The scheme as it stands in a URL. */
  public final @NotNull String value;
  /**
   * Holds the same text as value.
   */
  public final @NotNull String schemeName;
  public final int defaultPort;

  Scheme(@NotNull String value, int defaultPort) {
    this.value = value;
    this.schemeName = value;
    this.defaultPort = defaultPort;
  }

  /** The scheme of the given name, ignoring case, or null. */
  public static @Nullable Scheme fromName(@NotNull String name) {
    // Lower-casing with Locale.ROOT keeps the match independent of the default locale, so "HTTPS"
    // and "Https" both give HTTPS.
    String lower = name.toLowerCase(Locale.ROOT);
    for (Scheme scheme : values()) {
      if (scheme.value.equals(lower)) return scheme;
    }
    // Unknown names such as "ftp" give null, and callers must handle it.
    return null;
  }

  @Override
  public String toString() {
    return value;
  }
}
