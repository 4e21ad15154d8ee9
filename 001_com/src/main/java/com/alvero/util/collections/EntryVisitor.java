package com.alvero.util.collections;

/**
 * Visits the entries of a long-keyed map; returning false stops the walk.
 */
@FunctionalInterface
public interface EntryVisitor<V> {
  /**
   * The key is a primitive long, so visiting an entry boxes nothing.
   */
  boolean execute(long key, V value);
}
