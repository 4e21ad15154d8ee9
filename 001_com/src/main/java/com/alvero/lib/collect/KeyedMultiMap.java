package com.alvero.lib.collect;

import app.hash.ObjectLongMap;

/**
 * Sums long values per key.
 */
public class KeyedMultiMap<K> extends ObjectLongMap<K> {
  /** Visits each key with its total until the visitor returns false. */
  public boolean forEach(final KeyedVisitor<? super K> visitor) {
    return forEachEntry(visitor::visit);
  }

  /** Walks the keys present now, in no particular order. */
  public KeyedIterator iterator() {
    // The keys are taken once here, so later changes to the map are not seen.
    final Object[] keys = keys();
    return new KeyedIterator() {
      private int index = -1;

      @Override
      public boolean hasNext() {
        return index + 1 < keys.length;
      }

      @Override
      public void advance() {
        index++;
      }

      @Override
      public Object key() {
        // Before the first advance() the index is -1 and this throws.
        return keys[index];
      }
    };
  }
}
