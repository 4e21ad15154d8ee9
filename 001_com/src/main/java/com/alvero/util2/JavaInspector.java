package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.support.JavaVersions;

/** Java version checks under the name that the agent settings use. */
public final class JavaInspector {
  private JavaInspector() {
  }

  /** The major version of a java.version value, as {@link JavaVersions#parseMajorVersion}. */
  public static int osCodeOf(@NotNull String javaVersion) {
    // Only a renaming; the parsing rules are those of JavaVersions.
    return JavaVersions.parseMajorVersion(javaVersion);
  }
}
