/*
 * Builds the alive URL in the constructor. It makes a new ServerAddress from the given one, sets
 * the ls-alive path and appends the type, host, edition code and handler values under ProcessKeys
 * names.
 */
package com.alvero.requests;

import com.alvero.annotations.NotNull;
import com.alvero.license.LicenseEdition;
import com.alvero.support.net.ServerAddress;
import com.alvero.keys.ProcessKeys;

public final class AliveRequest implements Request {
  public static final @NotNull String ALIVE_PATH = "/m/ls-alive";

  private final @NotNull ServerAddress request;

  public AliveRequest(
      @NotNull ServerAddress address,
      @NotNull String app,
      @NotNull String node,
      @NotNull LicenseEdition edition,
      int handler) {
    request =
        new ServerAddress(address)
            .withPath(ALIVE_PATH);

    ProcessKeys processKeys = new ProcessKeys();
    request.addParam(processKeys.typeKey(), app);
    request.addParam(processKeys.getHostId(), node);
    request.addParam(processKeys.processKey(), edition.getCode());
    // The handler int is widened to long and sent under "pid". It is this request's only numeric
    // parameter.
    request.addLongParam(processKeys.pidKey(), handler);
  }

  @Override
  public @NotNull ServerAddress getRequest() {
    return request;
  }
}
