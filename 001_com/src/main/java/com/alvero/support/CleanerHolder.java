/*
 * Holds one Cleaner for the whole process, created when the class initializes. All four getters
 * return that same instance, so every registration shares its single cleaner thread.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.lang.ref.Cleaner;

public class CleanerHolder {

  public static @NotNull Cleaner getCleaner() {
    return CLEANER;
  }

  public static @NotNull Cleaner cleaner() {
    return CLEANER;
  }

  public static @NotNull Cleaner get() {
    return CLEANER;
  }

  public static @NotNull Cleaner instance() {
    return CLEANER;
  }

  protected CleanerHolder() {}

  private static final @NotNull Cleaner CLEANER = Cleaner.create();
}
