package com.alvero.support;

import app.hash.IntLongMap;

/**
 * A long for each int key, such as a method index; 0 for a key never put.
 */
public final class LongMap extends IntLongMap {
  public void set(int key, long value) {
    // Replaces any earlier value of the key.
    put(key, value);
  }
}
