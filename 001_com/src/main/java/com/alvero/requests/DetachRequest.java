/*
 * Builds the detach URL in the constructor. It makes a new ServerAddress from the given one, sets
 * the ls-detach path and adds the type, host id and edition code under ProcessKeys names.
 */
package com.alvero.requests;

import com.alvero.annotations.NotNull;
import com.alvero.license.LicenseEdition;
import com.alvero.support.net.ServerAddress;
import com.alvero.keys.ProcessKeys;

public final class DetachRequest implements Request {
  public static final @NotNull String DETACH_PATH = "/m/ls-detach";

  private final @NotNull ServerAddress request;

  public DetachRequest(
      @NotNull ServerAddress address,
      @NotNull String type,
      @NotNull String hostId,
      @NotNull LicenseEdition edition) {

    request =
        new ServerAddress(address)
            .withPath(DETACH_PATH);

    // Uses the same three names as AliveRequest but sends no pid value.
    ProcessKeys processKeys = new ProcessKeys();
    request.addParam(processKeys.typeKey(), type);
    request.addParam(processKeys.getHostId(), hostId);
    request.addParam(processKeys.processKey(), edition.getCode());
  }

  @Override
  public @NotNull ServerAddress getRequest() {
    return request;
  }
}
