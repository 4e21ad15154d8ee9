package com.alvero.support;

import com.alvero.util2.ByteCounter;

/**
 * A {@link ByteCounter} under the name that the snapshot database uses for its sums.
 */
public final class LongCounter extends ByteCounter {
  /**
   * Public, so the snapshot database can create its own counters.
   */
  public LongCounter() {
    super();
  }
}
