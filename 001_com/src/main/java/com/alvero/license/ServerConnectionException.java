/*
 * Signals a failed license-server connection with a fixed message, keeping the SitePage that
 * describes the failure.
 */
package com.alvero.license;

import com.alvero.util2.net.SitePage;

import org.jetbrains.annotations.NotNull;

public final class ServerConnectionException extends LicenseException {
  @NotNull public final SitePage failure;

  public ServerConnectionException(@NotNull SitePage failure) {
    super("Cannot connect to the license server");
    this.failure = failure;
  }
}
