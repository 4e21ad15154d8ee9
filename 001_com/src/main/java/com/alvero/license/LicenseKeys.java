/*
 * Names the flag strings that license feature lists are searched for. LicenseInfo tests them with
 * String.contains, so each one matches anywhere inside the features string, not only as a whole
 * entry.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;

public final class LicenseKeys {
  public static final @NotNull String ACADEMIC = "academic";
  public static final @NotNull String EVALUATION = "evaluation";
  public static final @NotNull String FLOATING = "floating";
  public static final @NotNull String FREE = "free";
  public static final String LICENSE_VERSION_PREFIX = "license_version_";
  public static final @NotNull String LOCKED = "locked";
  public static final @NotNull String PERSONAL = "personal";
  public static final @NotNull String PID_PREFIX = "pid_";
  /**
   * Because matching is by substring, "shls" is also found in any flags that contain
   * "shls_license_count_" or "shls_split=".
   */
  public static final @NotNull String SHLS = "shls";
  public static final String SHLS_LICENSE_COUNT_PREFIX = "shls_license_count_";
  public static final @NotNull String SHLS_SPLIT_KEY = "shls_split=";
  public static final @NotNull String SITE = "site";
  public static final @NotNull String SUBSCRIPTION = "subscription";
  public static final @NotNull String SUPPORT_ADVANCED = "supadv";
  public static final @NotNull String UNPAID = "unpaid";
  public static final @NotNull String MULTI_VERSION = "mv";
  public static final @NotNull String SHLS_LOCK_MARKER = "#shls_lock";
}
