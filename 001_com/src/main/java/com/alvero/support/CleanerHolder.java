package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.lang.ref.Cleaner;

public final class CleanerHolder {

  public static @NotNull Cleaner getCleaner() {
    return CLEANER;
  }

  private CleanerHolder() {}

  /**
   * Cleaner.create() starts its own thread, so one shared instance avoids a thread per user.
   */
  private static final @NotNull Cleaner CLEANER = Cleaner.create();
}
