package com.alvero.util2;

/**
 * A mutable int that a lambda or a callee can update: a count, a running total, or the source of
 * consecutive ids.
 */
public final class Counter {
  private int value;

  public Counter() {
  }

  public Counter(int start) {
    value = start;
  }

  public int get() { return value; }
  public int value() { return value; }
  public int getValue() { return value; }
  public int total() { return value; }
  public int getCount() { return value; }

  public void set(int value) { this.value = value; }

  /**
   * Returns the new value; overflow past Integer.MAX_VALUE wraps.
   */
  public int add(int delta) { return value += delta; }
  /**
   * Increments first: from 0 the first call returns 1, while next() would return 0.
   */
  public int increment() { return ++value; }

  /** The value that {@link #next()} gives next. */
  public int peekNext() { return value; }

  /** The current value, which then advances by one: consecutive ids from the start value. */
  public int next() { return value++; }
}
