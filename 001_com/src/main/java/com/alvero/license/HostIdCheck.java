/*
 * Throws ActivationMarkerException when the native host-id match of the license key, called with
 * false, reports no match.
 */
package com.alvero.license;

import com.alvero.Natives;

import org.jetbrains.annotations.NotNull;

public final class HostIdCheck implements ErrorAction {
  private final @NotNull License license;

  public HostIdCheck(@NotNull License license) {
    this.license = license;
  }

  @Override
  public void check() throws LicenseException {
    if (!Natives.matchHostId(license.getKey(), false)) {
      throw new ActivationMarkerException(
          "License is not valid for this machine"
      );
    }
  }
}
