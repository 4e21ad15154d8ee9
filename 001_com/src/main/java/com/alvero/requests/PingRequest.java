/*
 * Builds the ping URL from a new ServerAddress made from the given one, with the ping path and no
 * query parameters. That is why it uses no key class.
 */
package com.alvero.requests;

import com.alvero.annotations.NotNull;
import com.alvero.support.net.ServerAddress;

public final class PingRequest implements Request {
  public static final @NotNull String PING_PATH = "/m/ping";

  private final @NotNull ServerAddress request;

  public PingRequest(@NotNull ServerAddress address) {
    request =
        new ServerAddress(address)
            .withPath(PING_PATH);
  }

  @Override
  public @NotNull ServerAddress getRequest() {
    return request;
  }
}
