/*
 * Maps int keys to sets of int values, creating each key's IntBitSet on the first add for that
 * key. Lookups on a key that was never added answer as empty: false, zero size or an empty array,
 * and no set is created for them.
 */
package com.alvero.util2;

import app.hash.IntBitSet;
import app.hash.IntMap;

import org.jetbrains.annotations.Nullable;

public final class IntSetMap {

  private final IntMap<IntBitSet> sets;

  public IntSetMap() {
    sets = new IntMap<IntBitSet>();
  }

  public IntSetMap(final int initialCapacity) {
    sets = new IntMap<IntBitSet>(initialCapacity);
  }

  public void add(final int key, final int value) {
    IntBitSet set = sets.get(key);
    if (set == null) {
      set = new IntBitSet();
      sets.put(key, set);
    }
    set.add(value);
  }

  public boolean contains(final int key, final int value) {
    final IntBitSet set = sets.get(key);
    return set != null && set.contains(value);
  }

  public int[] valuesFor(final int key) {
    final IntBitSet values = sets.get(key);
    if (values == null) return ArrayUtils.EMPTY_INT_ARRAY;
    return values.toArray();
  }

  public boolean isEmptyAt(final int key) {
    return sizeAt(key) == 0;
  }

  /**
   * Counts keys that have a set, not values; sizeAt gives the number of values under one key.
   */
  public int getSize() {
    return sets.size();
  }

  public int sizeAt(final int key) {
    final IntBitSet values = sets.get(key);
    return values == null ? 0 : values.size();
  }

  public int[] keys() {
    return sets.keys();
  }

  /**
   * Null when nothing was ever added under this key, or after clear.
   */
  @Nullable
  public IntBitSet getSet(final int address) {
    return sets.get(address);
  }

  public void clear() {
    sets.clear();
  }
}
