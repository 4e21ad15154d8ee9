package com.alvero.util;

import app.hash.IntLongMap;

/**
 * Per-frame totals of one partition: a long for each int key, 0 for a key never added to.
 */
public final class LongTable extends IntLongMap {
  /**
   * Adds one; a key never seen before goes from 0 to 1.
   */
  public void increment(int key) {
    add(key, 1);
  }

  public void increment(int key, long delta) {
    add(key, delta);
  }
}
