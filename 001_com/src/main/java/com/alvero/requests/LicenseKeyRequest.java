/*
 * Builds the license-key URL in the constructor. It makes a new ServerAddress from the given one,
 * sets the getLicenseKey path and adds five string parameters named by LicenseKeys; getRequest
 * returns the result.
 */
package com.alvero.requests;

import com.alvero.annotations.NotNull;
import com.alvero.support.net.ServerAddress;
import com.alvero.keys.LicenseKeys;

public final class LicenseKeyRequest implements Request {
  /**
   * This path does not share the "/m/" prefix that the activate, alive, detach, ping and update
   * paths use.
   */
  public static final @NotNull String LICENSE_KEY_PATH = "/youmonitor/getLicenseKey";

  private final @NotNull ServerAddress request;

  public LicenseKeyRequest(
      @NotNull ServerAddress address,
      @NotNull String hostId,
      @NotNull String hostName,
      @NotNull String nodeId,
      @NotNull String sessionId,
      @NotNull String userId) {
    request =
        new ServerAddress(address)
            .withPath(LICENSE_KEY_PATH);

    // No type or numeric parameter is sent here. The session id goes under "s", a name that only
    // LicenseKeys returns among these key classes.
    LicenseKeys licenseKeys = new LicenseKeys();
    request.addParam(licenseKeys.getHostId(), hostId);
    request.addParam(licenseKeys.getHostName(), hostName);
    request.addParam(licenseKeys.nodeKey(), nodeId);
    request.addParam(licenseKeys.sessionKey(), sessionId);
    request.addParam(licenseKeys.userKey(), userId);
  }

  @Override
  public @NotNull ServerAddress getRequest() {
    return request;
  }
}
