/*
 * Raised by ExpirationVerifier when a temporary license has expired, passing the license and
 * message to its parent state exception.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;

public final class EvaluationExpiredException extends LicenseStateException {
  public EvaluationExpiredException(@NotNull LicenseInfo licenseInfo, @NotNull String message) {
    super(licenseInfo, message);
  }
}
