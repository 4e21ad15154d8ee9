/*
 * Builds the eval URL from the given address, adding one parameter that carries the session
 * string.
 */
package com.alvero.requests;

import com.alvero.annotations.NotNull;
import com.alvero.support.net.ServerAddress;
import com.alvero.keys.HostIdKey;

public final class EvalRequest implements Request {
  public static final @NotNull String EVAL_PATH = "/eval";

  private final @NotNull ServerAddress request;

  public EvalRequest(@NotNull ServerAddress address, @NotNull String session) {
    HostIdKey hostIdKeys = new HostIdKey();
    // Setting the path and the id parameter in one chain works because addParam returns a value
    // assignable to ServerAddress.
    request =
        new ServerAddress(address)
            .withPath(EVAL_PATH)
            .addParam(hostIdKeys.idKey(), session);
  }

  @Override
  public @NotNull ServerAddress getRequest() {
    return request;
  }
}
