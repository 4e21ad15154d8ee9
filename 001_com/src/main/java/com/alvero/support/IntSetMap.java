/*
 * Groups int values under int keys and creates a key's IntCollection on its first add. Queries
 * treat a missing key as having no values and return false, 0 or an empty array. The exception is
 * setFor, which returns null.
 */
package com.alvero.support;

import app.hash.IntCollection;
import app.hash.IntObjectMap;
import com.alvero.annotations.Nullable;

/**
 * Map from int to {@link app.hash.IntCollection} of ints.
 */
public final class IntSetMap {
    
  private final IntObjectMap<IntCollection> sets;

  public IntSetMap() {
    sets = new IntObjectMap<IntCollection>();
  }

  public IntSetMap(int len) {
    sets = new IntObjectMap<IntCollection>(len);
  }

  public void add(int key, int value) {
    IntCollection set = sets.get(key);
    // A key enters the map only when a value is first added for it, so probing with contains,
    // countOf or valuesOf never creates entries.
    if (set == null) {
      set = new IntCollection();
      sets.put(key, set);
    }
    set.add(value);
  }

  public boolean contains(int key, int value) {
    final IntCollection set = sets.get(key);
    return set != null && set.contains(value);
  }

  public int[] valuesOf(int key) {
    IntCollection set = sets.get(key);
    if (set == null) return ArrayUtil.EMPTY_INTS;
    return set.toArray();
  }

  /** The referrers recorded for the index (= valuesOf). */
  public int[] referrersOf(int key) { return valuesOf(key); }

  /** Whether the key has any values. */
  public boolean contains(int key) {
    return !isEmpty(key);
  }

  public boolean isEmpty(int key) {
    return countOf(key) == 0;
  }

  /**
   * Counts keys, not values; countOf gives the number of values under one key.
   */
  public int getSize() {
    return sets.size();
  }

  public int countOf(int key) {
    IntCollection set = sets.get(key);
    return set == null ? 0 : set.size();
  }

  public int[] keys() {
    return sets.keys();
  }    

  @Nullable
  public IntCollection setFor(int key) {
    return sets.get(key);
  }

  public void clear() {
    sets.clear();
  }
}
