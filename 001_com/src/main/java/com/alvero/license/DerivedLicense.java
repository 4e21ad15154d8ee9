/*
 * A LicenseStateException subtype that adds no state of its own.
 */
package com.alvero.license;

import org.jetbrains.annotations.NotNull;

public final class DerivedLicense extends LicenseStateException {

  public DerivedLicense(@NotNull LicenseInfo license, @NotNull String text) {
    super(license, text);
  }

}
