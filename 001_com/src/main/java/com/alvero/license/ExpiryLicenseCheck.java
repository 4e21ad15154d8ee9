/*
 * Throws an exception chosen by the kind of license once the license's relevant expiry date has
 * passed. expiryDate picks that date and decides whether it has passed. check returns quietly when
 * expiryDate gives null. Otherwise it tests unpaid, then evaluation, then subscription, and falls
 * back to a generic expired-state exception.
 */
package com.alvero.license;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExpiryLicenseCheck implements ErrorAction {
  private final @NotNull LicenseInfo license;

  public ExpiryLicenseCheck(@NotNull LicenseInfo license) {
    this.license = license;
  }

  @Override
  public final void check() throws LicenseException {
    Instant date = expiryDate();
    if (date == null) return;

    if (license.isUnpaid()) {
      throw new PaymentOverdueException(
          license,
          "Your temporary license has expired due to an overdue payment.\n\n"
              + "Please contact sales@vendor.example to resolve this issue."
      );
    }
    if (license.hasEvaluationExpiry()) {
      throw new LicenseInfoPage(
          license,
          "Your evaluation period has ended.\n\n"
              + "To keep using Acme Profiler, you need to purchase a license."
      );
    }
    if (license.getLicenseModel().isSubscription()) {
      throw new DerivedLicense(
          license,
          "Your subscription has expired.\n\n"
              + "To keep using Acme Profiler, you need to renew your subscription."
      );
    }
    throw new LicenseStateException(
        license,
        "License expired.\n\n"
            + "Please contact sales@vendor.example to resolve this issue."
    );
  }

  @Nullable
  private Instant expiryDate() {
    // Subscriptions expire by their support expiry and other models by their evaluation expiry; a
    // license with no such date never expires here.
    Instant expiryDate = license.getLicenseModel().isSubscription() ? license.getSupportExpiry() : license.getEvaluationExpiry();
    if (expiryDate == null) return null;

    // Both sides are epoch milliseconds. A license source newer than the expiry counts as expired
    // without consulting LicenseDateUtil.
    if (license.getSource().timestamp > expiryDate.toEpochMilli()) {
      return expiryDate;
    }
    return LicenseDateUtil.isExpired(license.creationDate, expiryDate) ? expiryDate : null;
  }
}
