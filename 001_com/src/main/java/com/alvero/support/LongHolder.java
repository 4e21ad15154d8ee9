package com.alvero.support;

/**
 * A long that a lambda can set and its caller read afterwards.
 */
public final class LongHolder {
  /**
   * Plain field with no synchronization: set and read it on one thread.
   */
  private long value;

  public void set(long value) {
    this.value = value;
  }

  public long get() {
    return value;
  }
}
