package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;

/**
 * JFR is chosen whenever the snapshot reports itself as JFR. Every other snapshot is treated as
 * ALVERO.
 */
public enum AllocationMode {
  ALVERO,
  JFR;

  @NotNull
  public static AllocationMode fromSession(@NotNull Database session) {
    return fromSnapshot(session.getState());
  }

  @NotNull
  public static AllocationMode fromSnapshot(@NotNull ProfilingSession snapshot) {
    return snapshot.isJfr() ? JFR : ALVERO;
  }
}
