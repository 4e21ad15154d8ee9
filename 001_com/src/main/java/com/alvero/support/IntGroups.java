package com.alvero.support;

import app.hash.IntCollection;

/**
 * Int values grouped by an int key, each group a set.
 */
public final class IntGroups {
  private final IntMultiMap groups = new IntMultiMap();

  public void add(int key, int value) {
    groups.put(key, value);
  }

  public int[] getKeys() {
    // Only keys that were added to, since a group exists from its first value on.
    return groups.keys();
  }

  /** The group's values, in no particular order; empty for a key never added to. */
  public int[] get(int key) {
    IntCollection values = groups.get(key);
    // A key with no group gives a new empty array, never null.
    return values == null ? new int[0] : values.toArray();
  }
}
