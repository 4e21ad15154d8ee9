package com.alvero.collections.primitive;

import app.hash.ObjectLongMap;

/**
 * The last time seen for each key; 0 for a key never put.
 */
public class KeyTimeMap<K> extends ObjectLongMap<K> {
  /**
   * A stored time of 0 and a key never put read the same.
   */
  public long timeOf(K key) {
    return get(key);
  }
}
