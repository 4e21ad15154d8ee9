/*
 * Counts long values by int key, starting with no storage and keeping values in an IntIntMap until
 * a put finds 1024 entries already stored or a value above Integer.MAX_VALUE. At that point every
 * entry moves once into a SparseLongArray sized by capacity, which is then used for good. Keys
 * never written read as 0.
 */
package com.alvero.util2;

import app.hash.IntIntMap;

public final class SparseCounter {

  private static final int SMALL_MAP_LIMIT = 1 << 10;

  private final int capacity;

  private IntIntMap smallMap;

  private SparseLongArray bigArray;

  public SparseCounter(final int capacity) {
    if (capacity < 0) {
      Checks.fail();
    }
    this.capacity = capacity;
  }

  public long get(final int i) {
    if (bigArray != null) return bigArray.get(i);
    if (smallMap != null) return smallMap.get(i);
    return 0;
  }

  public void put(final int i, final long l) {
    if (bigArray != null) {
      bigArray.put(i, l);
      return;
    }
    if (smallMap != null) {
      // Migrates when the map already holds 1024 entries, even if i is an existing key, or when l
      // exceeds the int range upward.
      if (smallMap.size() >= SMALL_MAP_LIMIT || l > Integer.MAX_VALUE) {
        bigArray = new SparseLongArray(capacity);
        smallMap.forEach((k, v) -> {
          bigArray.put(k, v);
          return true;
        });
        bigArray.put(i, l);
        smallMap = null;
      } else {
        smallMap.put(i, (int) l);
      }
      return;
    }

    if (l > Integer.MAX_VALUE) {
      bigArray = new SparseLongArray(capacity);
      bigArray.put(i, l);
    } else {
      smallMap = new IntIntMap(10, 1f);
      smallMap.put(i, (int) l);
    }
  }

  /**
   * Empties whichever store exists but keeps the mode, so a counter that has moved to the array
   * stays on the array.
   */
  public void clear() {
    if (bigArray != null) bigArray.clear();
    if (smallMap != null) smallMap.clear();
  }

  public void increment(final int address) {
    add(address, 1);
  }

  public void add(final int address, final long absDiff) {
    if (bigArray != null) {
      bigArray.add(address, absDiff);
    } else {
      // Goes through get and put, so a sum that passes Integer.MAX_VALUE triggers migration to the
      // array.
      put(address, get(address) + absDiff);
    }
  }
}
