package com.alvero.support.net;

import com.alvero.annotations.NotNull;

/**
 * The {@link Scheme}s under the name that some callers build addresses with.
 */
public final class UrlScheme {
  /**
   * These are the Scheme constants themselves, so == against Scheme values holds.
   */
  public static final @NotNull Scheme HTTP = Scheme.HTTP;
  public static final @NotNull Scheme HTTPS = Scheme.HTTPS;

  private UrlScheme() {
  }
}
