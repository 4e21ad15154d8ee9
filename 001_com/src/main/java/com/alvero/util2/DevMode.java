package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.util.CurrentAppVersion;

import java.io.File;

/**
 * Whether the program runs from a development build, that is from its sources rather than from a
 * released build with its version stamped in.
 */
public final class DevMode {
  private DevMode() {
  }

  public static boolean isEnabled() {
    return CurrentAppVersion.isRunningFromSources();
  }

  public static boolean isDevMode() {
    // isDevMode and isLocalBuild are the same check as isEnabled.
    return isEnabled();
  }

  public static boolean isLocalBuild() {
    return isEnabled();
  }

  /** The entries of the class path this JVM runs with. */
  public static @NotNull String @NotNull [] classPathEntries() {
    String classPath = System.getProperty("java.class.path", "");
    // An empty path gives no entries rather than one empty entry; "a.jar:b.jar" on Unix gives two.
    return classPath.isEmpty() ? new String[0] : classPath.split(File.pathSeparator);
  }
}
