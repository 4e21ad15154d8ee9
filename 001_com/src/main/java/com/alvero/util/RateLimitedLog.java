package com.alvero.util;

import com.alvero.support.UniqueLogger;

/** A {@link UniqueLogger}: each distinct message is logged once, up to the limit. */
public final class RateLimitedLog extends UniqueLogger {
  /**
   * The limit goes to the parent as given; there is no range check here.
   */
  public RateLimitedLog(int limit) {
    super(limit);
  }
}
