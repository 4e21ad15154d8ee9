/*
 * License state exception for an overdue payment, passing the LicenseInfo and message to its
 * superclass.
 */
package com.alvero.license;

import org.jetbrains.annotations.NotNull;

public final class PaymentOverdueException extends LicenseStateException {

  public PaymentOverdueException(@NotNull LicenseInfo info, @NotNull String message) {
    super(info, message);
  }
}
