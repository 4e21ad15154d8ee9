/*
 * Holds string keys naming license features: plain feature words, prefixes that take an appended
 * value, the shls_split= key, and a marker that starts with '#'. Only constants are defined, with
 * no methods or state.
 */
package com.alvero.license;

import org.jetbrains.annotations.NotNull;

public final class LicenseFeatures {
   @NotNull
   public static final String FEATURE_ACADEMIC = "academic";
   @NotNull
   public static final String FEATURE_EVALUATION = "evaluation";
   @NotNull
   public static final String FEATURE_FLOATING = "floating";
   @NotNull
   public static final String FEATURE_FREE = "free";
   public static final String PREFIX_LICENSE_VERSION = "license_version_";
   @NotNull
   public static final String FEATURE_LOCKED = "locked";
   @NotNull
   public static final String FEATURE_PERSONAL = "personal";
   @NotNull
   public static final String PREFIX_PID = "pid_";
   @NotNull
   public static final String FEATURE_SHLS = "shls";
   public static final String PREFIX_SHLS_LICENSE_COUNT = "shls_license_count_";
   @NotNull
   public static final String PREFIX_SHLS_SPLIT = "shls_split=";
   @NotNull
   public static final String FEATURE_SITE = "site";
   @NotNull
   public static final String FEATURE_SUBSCRIPTION = "subscription";
   @NotNull
   public static final String FEATURE_SUPADV = "supadv";
   @NotNull
   public static final String FEATURE_UNPAID = "unpaid";
   @NotNull
   public static final String MARKER_SHLS_LOCK = "#shls_lock";
}
