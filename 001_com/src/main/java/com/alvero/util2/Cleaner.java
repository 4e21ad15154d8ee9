package com.alvero.util2;

import com.alvero.support.CleanerHolder;

/**
 * The shared cleaner of {@link CleanerHolder} under the name that the snapshot database uses.
 */
public final class Cleaner extends CleanerHolder {
  /**
   * Never instantiated; the shared cleaner is reached through the class name.
   */
  private Cleaner() {
  }
}
