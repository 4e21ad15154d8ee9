/*
 * Checks that a perpetual license's support period runs past a cutoff, CutoffDates.RELEASE_DATE
 * unless it is replaced. If it does not, it throws SupportEndedException with both dates in the
 * message.
 */
package com.alvero.license;

import java.time.Instant;

import com.alvero.util2.DateUtils;

import org.jetbrains.annotations.NotNull;

public final class SupportPeriodCheck implements ErrorAction {
  private final @NotNull License license;
  private @NotNull Instant supportEnd = CutoffDates.RELEASE_DATE;

  public SupportPeriodCheck(@NotNull License license) {
    this.license = license;
  }

  @Override public void check() throws LicenseException {
    // Evaluation and subscription licenses are skipped. An expiry exactly at the cutoff counts as
    // ended because isAfter is strict.
    if (license.getEvaluationExpiry() != null || license.getLicenseModel().isSubscription()) return;

    Instant licenseExpiry = license.requireSupportExpiry();
    if (licenseExpiry.isAfter(supportEnd)) return;

    // When describeAgeFirst returns null, the latest-version sentence is left out of the message.
    String latestVersion = TimeLabels.describeAgeFirst(licenseExpiry);
    throw new SupportEndedException(
        "Your license's support period has ended on " + DateUtils.DATE_FORMAT.format(licenseExpiry) + ".\n"
            + "\n"
            + (latestVersion == null
            ? ""
            : "The latest version you may use without purchasing an upgrade is " + latestVersion + ".\n\n"
        )
            + "To use Acme Profiler 2024.9 released on " + DateUtils.DATE_FORMAT.format(supportEnd) + "\n"
            + "you have to purchase an upgrade.",
        license
    );
  }

  /**
   * Takes effect only if called before check; the value also appears in the message.
   */
  public void setSupportEnd(@NotNull Instant supportEnd) {
    this.supportEnd = supportEnd;
  }
}
