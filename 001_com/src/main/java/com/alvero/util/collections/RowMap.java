package com.alvero.util.collections;

import app.hash.LongObjectMap;

import java.util.Collection;

/**
 * A {@link LongObjectMap} whose values can be walked as a collection.
 */
public class RowMap<V> extends LongObjectMap<V> {
  /** The values in no particular order; a view that follows later changes. */
  public Collection<V> values() {
    // The iteration order is that of the parent's backing map.
    return map.values();
  }
}
