/*
 * Checked license exception that also keeps the LicenseInfo it concerns. Its constructor is
 * protected, so it is created from subclasses or from this package.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;

public class LicenseStateException extends LicenseException2 {
  private final @NotNull LicenseInfo license;

  protected LicenseStateException(@NotNull LicenseInfo license, @NotNull String message) {
    super(message);
    this.license = license;
  }

  public @NotNull LicenseInfo getLicense() {
    return license;
  }
}
