package com.alvero.util2.http;

import com.alvero.annotations.NotNull;

/** {@link com.alvero.support.http.UserAgentBuilder} for callers that take the text at once. */
public final class UserAgentBuilder {
  private final com.alvero.support.http.UserAgentBuilder builder = new com.alvero.support.http.UserAgentBuilder();

  /**
   * Each setter passes straight to the wrapped builder and returns this for chaining.
   */
  public @NotNull UserAgentBuilder product(@NotNull String product) {
    builder.withProduct(product);
    return this;
  }

  public @NotNull UserAgentBuilder version(@NotNull String version) {
    builder.withVersion(version);
    return this;
  }

  public @NotNull UserAgentBuilder addSystemInfo() {
    builder.addSystemInfo();
    return this;
  }

  /**
   * Builds and formats again on each call, so later setters still take effect.
   */
  public @NotNull String build() {
    return builder.build().format();
  }
}
