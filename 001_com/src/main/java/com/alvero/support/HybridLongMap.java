/*
 * Maps int keys to long values. Values start in a FrameStack that stores them as ints, and the map
 * switches to a SparseLongArray once a value exceeds Integer.MAX_VALUE or the small store already
 * holds 1024 entries. The switch is one-way: after it, set, add and get only use the large store,
 * and clear empties that store without going back.
 */
package com.alvero.support;

import app.hash.FrameStack;

/**
 * int -> long map which is optimized for storing small long values.
 */
public final class HybridLongMap {

  private static final int SMALL_LIMIT = 1024;

  private FrameStack small;
  private SparseLongArray large;

  public long get(int key) {
    if (large != null) return large.get(key);
    if (small != null) return small.get(key);
    return 0;
  }

  public void set(int key, long value) {
    if (large != null) {
      large.set(key, value);
    } else if (small == null) {
      if (value > Integer.MAX_VALUE) {
        large = new SparseLongArray();
        large.set(key, value);
      } else {
        small = new FrameStack(10, 1.0f);
        small.put(key, (int) value);
      }
    } else if (small.size() >= SMALL_LIMIT || value > Integer.MAX_VALUE) {
      large = new SparseLongArray();
      small.forEach((k, v) -> {
        large.set(k, v);
        return true;
      });
      large.set(key, value);
      small = null;
    } else {
      small.put(key, (int) value);
    }
  }

  public void clear() {
    if (large != null) large.clear();
    if (small != null) small.clear();
  }

  public void increment(int key) {
    add(key, 1L);
  }

  public void add(int key, long value) {
    if (large != null) {
      large.add(key, value);
    } else {
      final long updated = get(key) + value;
      set(key, updated);
    }
  }
}
