package com.alvero.support;

import com.alvero.annotations.NotNull;

/**
 * The name under which the attacher knows {@link FileLogger}: messages go to standard output, and to
 * log_PREFIX_PID.log in the log directory when enabled.
 */
public final class NamedLogger extends FileLogger {
  public NamedLogger(@NotNull String filePrefix, boolean enabled) {
    super(filePrefix, enabled);
  }
}
