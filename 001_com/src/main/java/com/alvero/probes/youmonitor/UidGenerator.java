/*
 * Builds an id by joining the base-36 text of the current millisecond time and of System.nanoTime.
 */
package com.alvero.probes.youmonitor;

import com.alvero.annotations.NotNull;

public class UidGenerator {
  public static @NotNull String generateRandomString() {
    final long time = System.currentTimeMillis();
    final long nanoTime = System.nanoTime();
    return Long.toString(time, 36) + Long.toString(nanoTime, 36);
  }
}
