/*
 * Checks a license for expiry as a callback and throws a state exception whose type and message
 * depend on why the license has expired. execute asks effectiveExpiry for a date, and null means
 * the license still counts as valid. Otherwise the checks run in a fixed order: unpaid first, then
 * temporary, then subscription, with a generic expiry error last, so an unpaid temporary license
 * gets the payment message.
 */
package com.alvero.license;

import com.alvero.annotations.Nullable2;
import com.alvero.annotations.NotNull;

import lombok.SneakyThrows;

import java.time.Duration;
import java.time.Instant;

public final class ExpirationVerifier implements LicenseCallback {

  @NotNull
  private final LicenseInfo license;

  public ExpirationVerifier(@NotNull LicenseInfo license) {
    this.license = license;
  }

  @SuppressWarnings({"ConstantConditions", "SimplifiableIfStatement"})
  @SneakyThrows
  @Override
  public void execute() {
    Instant expiredDate = effectiveExpiry();
    if (expiredDate == null) {
      return;
    }
    if (license.isUnpaid()) {
      throw new ProductMismatchException(license, "Your temporary license has expired due to an overdue payment.\n\nPlease contact sales@examplesoft.example to resolve this issue.");
    }
    if (license.isTemporary()) {
      throw new EvaluationExpiredException(license, "Your evaluation period has ended.\n\nTo keep using Examplesoft Java Profiler, you need to purchase a license.");
    }
    if (license.getLicenseType().isSubscription()) {
      throw new DerivedLicense(license, "Your subscription has expired.\n\nTo keep using Examplesoft Java Profiler, you need to renew your subscription.");
    }
    throw new LicenseStateException(license, "License expired.\n\nPlease contact sales@examplesoft.example to resolve this issue.");
  }

  @Nullable2
  private Instant effectiveExpiry() {
    // Subscriptions are judged by their support end and other license types by their expiry date;
    // a missing date means there is nothing to expire.
    Instant expiredDate = license.getLicenseType().isSubscription() ? license.getSupportEnd() : license.getExpiry();
    if (null == expiredDate) {
      return null;
    }
    Duration durationFromApproxTime = Duration.between(expiredDate, license.getConfig().timestamp);
    if (durationFromApproxTime.toHours() > 19) {
      // expired more than 19 hours ago
      return expiredDate;
    }
    // Within the 19-hour window the date is reported only if LicenseUtils.isTimeTrusted accepts it
    // against the issue time; a negative duration, meaning the expiry is still ahead of the config
    // timestamp, also lands here.
    return LicenseUtils.isTimeTrusted(license.issued, expiredDate) ? expiredDate : null;
  }
}
