/*
 * Provides the one-letter parameter names that LicenseKeyRequest adds. The letters from getHostId,
 * getHostName, userKey and nodeKey match those ActivationKeys returns.
 */
package com.alvero.keys;

import com.alvero.annotations.NotNull;

public final class LicenseKeys {
  public @NotNull String sessionKey() {
    return "s";
  }

  public @NotNull String typeKey() {
    return "t";
  }

  public @NotNull String getHostId() {
    return "h";
  }

  public @NotNull String getHostName() {
    return "m";
  }

  public @NotNull String userKey() {
    return "u";
  }

  public String nodeKey() {
    return "n";
  }
}
