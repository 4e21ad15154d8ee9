/*
 * Exception that pairs a LicenseInfo with a message through the LicenseStateException constructor.
 */
package com.alvero.license;

import org.jetbrains.annotations.NotNull;

public final class LicenseInfoPage extends LicenseStateException {
  public LicenseInfoPage(@NotNull LicenseInfo info, @NotNull String message) {
    super(info, message);
  }
}
