/*
 * Turns a process id into its decimal text, and reports whether a host is local by asking
 * Natives.matchHostId once and caching the answer on the host.
 */
package com.alvero.api;

import com.alvero.Natives;
import com.alvero.f.c;

import org.jetbrains.annotations.NotNull;

public final class ControllerUtil {
  @NotNull
  public static String getPresentablePidString(final int pid) {
    return Integer.toString(pid);
  }

  public static boolean isLocal(@NotNull final c host) {
    Boolean localHost = host.localHost;
    // A non-null cached flag skips the native call, so each host is checked natively only once.
    if (localHost != null) return localHost;
    final boolean result = Natives.matchHostId(host.getHostId(), true);
    host.localHost = result;
    return result;
  }
}
