package com.alvero.lib.collect;

import app.hash.ObjectLongIterator;

/**
 * Walks the keys of a {@link KeyedMultiMap}: {@link #advance} moves to the next key, which
 * {@link #key} then returns.
 */
public interface KeyedIterator extends ObjectLongIterator {
  boolean hasNext();

  /**
   * Call only after hasNext() returned true.
   */
  void advance();

  /**
   * Valid only after advance(); before it the index is -1.
   */
  Object key();
}
