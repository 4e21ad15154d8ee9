/*
 * Builds the renewal URL from a new ServerAddress made from the given one. It sets the renewal
 * path and sends the app string as its single parameter.
 */
package com.alvero.requests;

import com.alvero.annotations.NotNull;
import com.alvero.support.net.ServerAddress;
import com.alvero.keys.RenewalKeys;

public final class RenewalRequest implements Request {
  /**
   * This path sits outside the "/m/" prefix that most of the other requests use.
   */
  public static final @NotNull String RENEWAL_PATH = "/purchase/renewal";

  private final @NotNull ServerAddress request;

  public RenewalRequest(
      @NotNull ServerAddress address,
      @NotNull String app) {
    request =
        new ServerAddress(address)
            .withPath(RENEWAL_PATH);

    RenewalKeys renewalKeys = new RenewalKeys();
    request.addParam(renewalKeys.typeKey(), app);
  }

  @Override
  public @NotNull ServerAddress getRequest() {
    return request;
  }
}
