package com.alvero.controller;

import com.alvero.api.ProfilingModesExt;

/**
 * The status bit tests of {@link ProfilingModesExt} under the short name the deprecated
 * {@code com.alvero.api.Controller} calls them by; {@code h} and {@code i} tell the sampling mode.
 */
public final class i extends ProfilingModesExt {
  private i() {}

  /** Synchronous sampling: neither asynchronous sampling mode bit is set. */
  public static boolean h(long modes) {
    return isSamplingModeSync(modes);
  }

  /** Asynchronous sampling of CPU time. */
  public static boolean i(long modes) {
    return isSamplingModeAsyncCpu(modes);
  }
}
