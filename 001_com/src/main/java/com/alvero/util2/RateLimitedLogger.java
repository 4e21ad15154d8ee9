package com.alvero.util2;

import com.alvero.support.UniqueLogger;

/** A {@link UniqueLogger}: each distinct message is logged once, up to the limit. */
public final class RateLimitedLogger extends UniqueLogger {
  /**
   * The limit is passed to UniqueLogger unchanged.
   */
  public RateLimitedLogger(int limit) {
    super(limit);
  }
}
