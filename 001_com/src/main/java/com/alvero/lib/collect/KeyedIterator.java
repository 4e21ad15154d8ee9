package com.alvero.lib.collect;

/**
 * Walks the keys of a {@link KeyedMultiMap}: {@link #advance} moves to the next key, which
 * {@link #key} then returns.
 */
public interface KeyedIterator {
  boolean hasNext();

  void advance();

  Object key();
}
