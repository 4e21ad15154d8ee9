package com.alvero.util.log;

import com.alvero.util2.Logging;

/** The logging setup that every entry point runs once its own handlers are in place. */
public final class LogSetup {
  private LogSetup() {
  }

  public static void configure() {
    // Call once per entry point; this adds nothing to Logging.configure.
    Logging.configure();
  }
}
