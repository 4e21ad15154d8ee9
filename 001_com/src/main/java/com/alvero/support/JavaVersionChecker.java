package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

/**
 * The attach checks of {@link JavaVersions} under the names that the SSH controller uses, applied
 * to the output of "java -version".
 */
public final class JavaVersionChecker {
  /**
   * No instances; the two checks are static.
   */
  private JavaVersionChecker() {
  }

  /** True when attaching to this Java version is not supported; the parsed major version goes to majorVersion. */
  public static boolean isUnsupportedVersion(@NotNull String version, @Nullable2 PortHolder majorVersion) {
    // The result of checkAttachAllowed is passed on unchanged; majorVersion may be null when the
    // number is not wanted.
    return JavaVersions.checkAttachAllowed(version, majorVersion);
  }

  public static boolean isUnsupportedIbmJvm(@NotNull String version) {
    // Any output that isIbmJ9 accepts counts as unsupported, whatever its version number.
    return JavaVersions.isIbmJ9(version);
  }
}
