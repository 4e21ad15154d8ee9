/*
 * Builds the update URL in the constructor. It makes a new ServerAddress from the given one, sets
 * the update path and adds the app, node and edition code under SessionKeys names.
 */
package com.alvero.requests;

import com.alvero.annotations.NotNull;
import com.alvero.license.LicenseEdition;
import com.alvero.support.net.ServerAddress;
import com.alvero.keys.SessionKeys;

public final class UpdateRequest implements Request {
  public static final @NotNull String UPDATE_PATH = "/m/update";

  private final @NotNull ServerAddress request;

  public UpdateRequest(
      @NotNull ServerAddress address,
      @NotNull String app,
      @NotNull String node,
      @NotNull LicenseEdition edition) {
    request =
        new ServerAddress(address)
            .withPath(UPDATE_PATH);

    // These are the same three letters as DetachRequest sends, only obtained through SessionKeys.
    SessionKeys sessionKeys = new SessionKeys();
    request.addParam(sessionKeys.typeKey(), app);
    request.addParam(sessionKeys.getHostId(), node);
    request.addParam(sessionKeys.processKey(), edition.getCode());
  }

  @Override
  public @NotNull ServerAddress getRequest() {
    return request;
  }
}
