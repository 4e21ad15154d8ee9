/*
 * Builds the activation URL in the constructor. It makes a new ServerAddress from the given one,
 * sets the activate path and appends nine possible query parameters named by ActivationKeys.
 * getRequest only hands back the finished address.
 */
package com.alvero.requests;

import com.alvero.annotations.NotNull;
import com.alvero.license.LicenseEdition;
import com.alvero.support.net.ServerAddress;
import com.alvero.keys.ActivationKeys;

import java.time.Instant;

public final class ActivateRequest implements Request {
  public static final @NotNull String ACTIVATE_PATH = "/m/activate";

  private final @NotNull ServerAddress request;

  public ActivateRequest(
      @NotNull ServerAddress address,
      @NotNull String type,
      @NotNull String hostId,
      @NotNull String nodeId,
      @NotNull LicenseEdition edition,
      @NotNull Instant timestamp,
      int mark,
      boolean lifetime,
      @NotNull String name,
      @NotNull String user) {
    request =
        new ServerAddress(address)
            .withPath(ACTIVATE_PATH);

    ActivationKeys keys = new ActivationKeys();
    request.addParam(keys.typeKey(), type);
    // the lifetime flag is only sent when set
    if (lifetime) {
      request.addLongParam(keys.lifetimeKey(), 1L);
    }
    request.addParam(keys.getHostId(), hostId);
    request.addParam(keys.nodeKey(), nodeId);
    // The edition's code goes under the name that processKey returns, not under typeKey.
    request.addParam(keys.processKey(), edition.getCode());
    // The time is sent as milliseconds since the epoch, so an Instant one second after it is sent
    // as 1000.
    request.addLongParam(keys.timestampKey(), timestamp.toEpochMilli());
    // The int mark is widened to long for addLongParam and sent under the "q" name.
    request.addLongParam(keys.countKey(), mark);
    request.addParam(keys.getHostName(), name);
    request.addParam(keys.userKey(), user);
  }

  @Override
  public @NotNull ServerAddress getRequest() {
    return request;
  }
}
