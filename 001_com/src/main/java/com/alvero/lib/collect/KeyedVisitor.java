package com.alvero.lib.collect;

/**
 * Visits the entries of a {@link KeyedMultiMap}; returning false stops the walk.
 */
public interface KeyedVisitor<K> {
  /**
   * The total is the sum of all values added under the key.
   */
  boolean visit(K key, long total);
}
