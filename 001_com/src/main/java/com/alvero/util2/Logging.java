package com.alvero.util2;

import com.alvero.ag.log.Logger2;
import com.alvero.ag.log.StderrLogHandler;
import com.alvero.annotations.NotNull;

/**
 * The logger object under the names that some readers use, and the setup of logging for code
 * that runs without the application (the snapshot API).
 */
public final class Logging {
  public static final @NotNull Log log = Log.DEFAULT;
  public static final @NotNull Log LOG = Log.DEFAULT;

  private Logging() {
  }

  /** Sends the records to standard error where nothing else receives them yet. */
  public static synchronized void configure() {
    final Logger2 logger = Logger2.getInstance();
    if (logger.getHandlers().length == 0) {
      logger.addHandler(new StderrLogHandler());
    }
  }
}
