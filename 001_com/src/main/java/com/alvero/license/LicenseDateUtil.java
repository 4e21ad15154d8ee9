/*
 * Static helpers that test license type strings, server address strings and activation and expiry
 * instants.
 */
package com.alvero.license;

import com.alvero.util2.PatternUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.TimeUtils;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;

public final class LicenseDateUtil {
  /**
   * A type counts as a year key when it starts with "Y".
   */
  public static boolean isYearKey(@NotNull String type) {
    return type.startsWith("Y");
  }

  /**
   * Any http or https address of up to 128 characters passes unchecked. Otherwise it must be host
   * or host:digits, so "srv:8080" passes while "a:b:c" and hosts starting "AM" fail.
   */
  public static boolean isValidServerAddress(@NotNull String address) {
    if (address.isEmpty()) {
      return false;
    }
    if (address.length() > 128) {
      return false;
    }
    if (address.startsWith("http://") || address.startsWith("https://")) {
      return true;
    }
    var parts = address.split(":");
    if (parts.length > 2) {
      return false;
    }
    if (parts.length == 2) {
      if (!StringUtils.isDigits(parts[1])) {
        return false;
      }
    }
    var host = parts[0];
    // Hosts that look like license keys are rejected
    if (host.startsWith("AM") || host.startsWith("Y")) {
      return false;
    }
    return PatternUtils.cachedMatcher("[a-zA-Z0-9\\-\\.]+").reset(host).matches();
  }

  /**
   * Returns true if activated lies before now or expiry is over 60 minutes away. For example,
   * activated one hour ahead with expiry 30 minutes ahead gives false.
   */
  public static boolean isExpired(@NotNull Instant expiry, @NotNull Instant activated) {
    var now = TimeUtils.now();
    if (activated.isBefore(now)) {
      return true;
    }
    var allowedMillis = expiry.toEpochMilli() - now.toEpochMilli();
    if (TimeUtils.millisToMinutes(allowedMillis) > 60) {
      return true;
    }
    return false;
  }
}
