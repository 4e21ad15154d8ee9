/*
 * A license error that also carries the activated license it concerns.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;

public final class LicenseException extends LicenseException2 {
  @NotNull public final ActivatedLicense license;

  public LicenseException(@NotNull String details, @NotNull ActivatedLicense license) {
    super(details);
    this.license = license;
  }
}
