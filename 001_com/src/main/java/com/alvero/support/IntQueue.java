package com.alvero.support;

import app.hash.IntList;

/**
 * An int array that grows as it is filled, written and read by index, such as a work stack kept
 * with an explicit top.
 */
public final class IntQueue extends IntList {
  public IntQueue(int initialCapacity) {
    super(initialCapacity);
  }

  /** Stores the value at the index, which may be at most the current size (then it is appended). */
  public void put(int index, int value) {
    // An index equal to the size appends; a smaller one overwrites, as when a stack top moved back
    // down.
    if (index == size()) {
      add(value);
    }
    else {
      set(index, value);
    }
  }
}
