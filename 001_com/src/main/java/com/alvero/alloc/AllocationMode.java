package com.alvero.alloc;

import com.alvero.graph.Database;

import org.jetbrains.annotations.NotNull;

public enum AllocationMode {
  WITH_GARBAGE_COLLECTED, REGULAR, JFR;


  @NotNull
  public static AllocationMode detectMode(@NotNull Database profile) {
    // Order matters: isJfr is checked first and wins; WITH_GARBAGE_COLLECTED also needs a
    // file and the header flag, and anything else falls back to REGULAR.
    AllocationMode mode = profile.isJfr() ? JFR
      : (profile.getFile() != null && profile.getHeader().recordsCollectedObjects() ? WITH_GARBAGE_COLLECTED
      : REGULAR);
    return mode;
  }
}
