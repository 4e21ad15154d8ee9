package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.util.CurrentAppVersion;

/**
 * The version of the running program.
 */
public final class VersionHolder {
  /**
   * Parsed once at class load; if parse throws, the class fails to initialize and every later
   * getVersion fails too.
   */
  private static final @NotNull ProfilerVersion VERSION = ProfilerVersion.parse(CurrentAppVersion.get().toString());

  private VersionHolder() {
  }

  public static @NotNull ProfilerVersion getVersion() {
    return VERSION;
  }
}
