package com.alvero.util.collections;

import app.hash.LongObjectMap;

import java.util.Map;

/**
 * A {@link LongObjectMap} that can hand each of its entries to an {@link EntryVisitor}.
 */
public class IntMap2<V> extends LongObjectMap<V> {
  /** Visits each entry until the visitor returns false; returns whether all were visited. */
  public boolean forEach(final EntryVisitor<? super V> visitor) {
    for (Map.Entry<Long, V> entry : map.entrySet()) {
      if (!visitor.execute(entry.getKey(), entry.getValue())) {
        return false;
      }
    }
    return true;
  }
}
