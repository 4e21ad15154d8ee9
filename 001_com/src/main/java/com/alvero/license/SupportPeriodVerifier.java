/*
 * License callback that compares the license's effective expiry with a support end instant and
 * throws a LicenseException naming the expiry date when the expiry is not after it. The support
 * end starts as a fixed instant set in the constructor and can be replaced through setSupportEnd
 * before execute runs.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.support.DateUtils;

import lombok.SneakyThrows;

import java.time.Instant;

/**
 * This license callback is responsible for tracking expiration of the support period
 */
public final class SupportPeriodVerifier implements LicenseCallback {

  @NotNull
  private final ActivatedLicense licenseInfo;

  @NotNull
  private Instant supportEnd;

  public SupportPeriodVerifier(@NotNull ActivatedLicense licenseInfo) {
    Instant overrideSupportEnd = Instant.ofEpochMilli(1783213474984L);

    this.supportEnd = overrideSupportEnd;
    this.licenseInfo = licenseInfo;
  }

  @SneakyThrows
  @Override
  public void execute() {
    Instant expiredDate = licenseInfo.getEffectiveExpiry();
    // Equal instants also throw, since compareTo returning zero passes this check.
    if (expiredDate.compareTo(supportEnd) <= 0) {
      throw new LicenseException("Your license's support period has ended on " + DateUtils.LONG_DATE_FORMAT.format(expiredDate)
          + ".\n\nTo use Examplesoft Java Profiler " + 2026 + "." + 3 + " you need to renew support.",
          licenseInfo);
    }
  }

  public void setSupportEnd(@NotNull Instant supportEnd) {
    this.supportEnd = supportEnd;
  }
}
