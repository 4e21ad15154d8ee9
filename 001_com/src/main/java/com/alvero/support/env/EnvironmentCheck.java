package com.alvero.support.env;

import com.alvero.util2.DevMode;

import java.io.File;

/** Facts about the machine and the build that the program runs on. */
public final class EnvironmentCheck {
  /**
   * Result of isMusl, cached. It is null until the first call and guarded by the class lock.
   */
  private static Boolean musl;

  private EnvironmentCheck() {
  }

  /** Whether this is Linux with the musl C library (its dynamic loader stands in /lib). */
  public static synchronized boolean isMusl() {
    if (musl == null) {
      boolean found = false;
      if (System.getProperty("os.name", "").toLowerCase().startsWith("linux")) {
        // list returns null where /lib is missing or unreadable. That counts as not musl.
        String[] names = new File("/lib").list((dir, name) -> name.startsWith("ld-musl-"));
        found = names != null && names.length > 0;
      }
      musl = found;
    }
    return musl;
  }

  /** Whether the machine has a single processor, so that child processes start and end slowly. */
  public static boolean isSlowEnvironment() {
    return Runtime.getRuntime().availableProcessors() <= 1;
  }

  /** Whether the program runs from its sources rather than from a released build. */
  public static boolean isDevelopmentBuild() {
    return DevMode.isEnabled();
  }
}
