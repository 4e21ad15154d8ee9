package com.alvero.util.io;

import com.alvero.annotations.NotNull;

/** I/O helpers. */
public final class IOUtils {
  private IOUtils() {
  }

  /** An I/O step, such as closing a reader. */
  @FunctionalInterface
  public interface IoAction {
    /**
     * Declared to throw Exception, so a closer of any kind fits.
     */
    void run() throws Exception;
  }

  /**
   * Runs the step and ignores what it throws: for releasing resources where a failure cannot be
   * acted on, such as a cleaner closing a file.
   */
  public static void runQuietly(@NotNull IoAction action) {
    // Catches Exception, not Throwable, so an Error still propagates.
    try {
      action.run();
    }
    catch (Exception ignored) {
    }
  }
}
