package com.alvero.util2;

/**
 * A mutable long that a lambda or a callee can update: a running total of sizes or durations,
 * or a minimum or maximum seen so far.
 */
public class ByteCounter {
  private long value;

  public ByteCounter() {
  }

  public ByteCounter(long start) {
    value = start;
  }

  /**
   * All five getters read the same field.
   */
  public long get() { return value; }
  public long getValue() { return value; }
  public long getTotal() { return value; }
  public long total() { return value; }
  public long getCount() { return value; }

  public void set(long value) { this.value = value; }

  /**
   * Returns the new total, not the old one; overflow past Long.MAX_VALUE wraps.
   */
  public long add(long delta) { return value += delta; }
}
