/*
 * A license-state error for a product mismatch; it passes the license info and message to its base
 * class.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;

public final class ProductMismatchException extends LicenseStateException {
  public ProductMismatchException(@NotNull LicenseInfo info, @NotNull String errorMessage) {
    super(info, errorMessage);
  }
}
