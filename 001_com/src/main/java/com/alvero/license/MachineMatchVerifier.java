/*
 * License callback that rejects the license when the native host id check fails for its customer;
 * a multi-version license skips the check entirely.
 */
package com.alvero.license;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;

import lombok.SneakyThrows;

public final class MachineMatchVerifier implements LicenseCallback {

  @NotNull
  private final ActivatedLicense license;

  public MachineMatchVerifier(@NotNull ActivatedLicense license) {
    this.license = license;
  }

  @SneakyThrows
  @Override
  public void execute() {
    if (license.isMultiVersion()) {
      return;
    }
    if (!Natives.matchHostId(license.getCustomer(), false)) {
      throw new ActivationMarkerException("License is not valid for this machine");
    }
  }
}
