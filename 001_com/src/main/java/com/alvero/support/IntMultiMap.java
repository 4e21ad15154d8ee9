package com.alvero.support;

import app.hash.IntCollection;
import app.hash.IntObjectMap;

/** Maps an int key to a set of int values. */
public final class IntMultiMap extends IntObjectMap<IntCollection> {
  /** Adds the value to the key's set. */
  public void put(int key, int value) {
    // The key's collection is made on its first value, so no key maps to an empty one.
    computeIfAbsent(key, k -> new IntCollection()).add(value);
  }

  /** The key's set, or null when it has none. */
  public IntCollection getChildren(int key) { return get(key); }
}
