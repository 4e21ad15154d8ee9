/*
 * Keeps an IntList of bits for each int key, created on the key's first setBit. Reads of an absent
 * key return an empty list or 0 rather than null, so bitSetFor, isEmpty and cardinalityOf can be
 * called for any key.
 */
package com.alvero.support;

import app.hash.IntList;
import app.hash.IntObjectMap;
import com.alvero.annotations.NotNull;

/**
 * Map from int to {@link IntList} of bits.
 */  
public final class BitSetMap {

  /**
   * One instance is returned for every absent key, so anything added to it would show up for all
   * keys that have no bits.
   */
  private static final IntList EMPTY_BITS = new IntList();

  private final IntObjectMap<IntList> bitSets = new IntObjectMap<IntList>();

  public void setBit(int key, int bit) {
    IntList bitSet = bitSets.get(key);
    if (bitSet == null) {
      bitSet = new IntList();
      bitSets.put(key, bitSet);
    }
    bitSet.add(bit);
  }

  @NotNull
  public IntList bitSetFor(int key) {
    IntList bitSet = bitSets.get(key);
    if (bitSet == null) return EMPTY_BITS;      
    return bitSet;
  }

  public boolean isEmpty(int key) {
    return cardinalityOf(key) == 0;
  }

  public int cardinalityOf(int key) {
    IntList bitSet = bitSets.get(key);
    return bitSet == null ? 0 : bitSet.size();
  }

  public int[] keys() {
    return bitSets.keys();
  }
}
